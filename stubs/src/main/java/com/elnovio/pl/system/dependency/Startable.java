// Stand-in for the platform's service that is started before use.
package com.elnovio.pl.system.dependency;

public interface Startable {
  void start();
}
