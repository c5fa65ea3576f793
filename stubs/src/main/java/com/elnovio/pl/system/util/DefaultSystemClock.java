// Stands in for the platform's clock that reads this machine's time.
package com.elnovio.pl.system.util;

public class DefaultSystemClock implements SystemClock {
  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
