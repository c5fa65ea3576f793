// Stands in for the platform's report of this JVM's memory use.
package gw.pl.util;

import org.slf4j.Logger;

public final class MemoryUsage {
  private static final long MB = 1024 * 1024;

  private MemoryUsage() {
  }

  /** Logs the heap in use, the heap allocated and the most the heap may grow to, in MB. */
  public static void printMemoryUsage(Logger logger) {
    Runtime runtime = Runtime.getRuntime();
    logger.info("Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / MB + "MB used, "
        + runtime.totalMemory() / MB + "MB allocated, " + runtime.maxMemory() / MB + "MB max");
  }
}
