// Stand-in for the platform's constants of the PCF smoke tests, whose types (one a PCF, made by a
// smoke-test type loader that is not here) are named with this prefix.
package com.elnovio.pl.web.config.metadata.pcfsmoketest;

public final class PCFSmokeTestConstants {
  public static final String PCF_SMOKE_TEST_PREFIX = "pcfsmoketest.";

  private PCFSmokeTestConstants() {
  }
}
