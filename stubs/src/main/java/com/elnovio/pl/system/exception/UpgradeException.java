// Stand-in for the platform's failure of an upgrade: a configuration that could not be read or
// merged while it was upgraded.
package com.elnovio.pl.system.exception;

public class UpgradeException extends RuntimeException {
  public UpgradeException(String message) {
    super(message);
  }
}
