// Stands in for the platform's test-harness helper that starts the Gosu runtime on the module path
// of the application the tool runs in.
package com.elnovio.testharness.mock;

import com.elnovio.util.gosu.GosuModuleUtil;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;

public final class GosuUtil {
  private GosuUtil() {
  }

  public static void initializeGosu() throws IOException {
    GosuInitialization.instance(TypeSystem.getExecutionEnvironment())
        .reinitializeRuntime(GosuModuleUtil.createDefaultPathEntries(), new String[0]);
  }
}
