// Stands in for the platform's clock, which the platform's services ask for the time.
package com.elnovio.pl.system.util;

public interface SystemClock {
  long currentTimeMillis();
}
