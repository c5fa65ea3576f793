// Stand-in for the test harness's Gosu start: initializes the Gosu runtime on the module path of the
// application the tool runs in, as the config tools do (see com.elnovio.tools.ConfigToolMain).
package com.elnovio.testharness.mock;

import com.elnovio.util.gosu.GosuModuleUtil;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;

public final class GosuUtil {
  private GosuUtil() {
  }

  public static void initializeGosu() throws IOException {
    TypeSystem.lock();
    try {
      GosuInitialization.instance(TypeSystem.getExecutionEnvironment())
          .reinitializeRuntime(GosuModuleUtil.createDefaultPathEntries(), new String[0]);
    } finally {
      TypeSystem.unlock();
    }
  }
}
