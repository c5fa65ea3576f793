// Stand-in for the platform's test suite base: whether the code runs inside the IntelliJ IDEA IDE,
// which starts its runs with its own runtime jar (idea_rt.jar) on the class path or as an agent.
package com.elnovio.testharness.suites;

import java.lang.management.ManagementFactory;

public final class ElnovioSuite {
  private ElnovioSuite() {
  }

  public static boolean isInsideIntelliJ() {
    return System.getProperty("java.class.path", "").contains("idea_rt.jar")
        || ManagementFactory.getRuntimeMXBean().getInputArguments().stream().anyMatch(arg -> arg.contains("idea_rt.jar"));
  }
}
