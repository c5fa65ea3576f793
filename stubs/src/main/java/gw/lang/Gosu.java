// Stand-in for the Gosu runtime's entry point; tools use it to find the runtime's class loader and to
// start the runtime, and a compiled Gosu program hands it its command-line arguments.
package gw.lang;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;

public final class Gosu {
  private static String[] _rawArgs = new String[0];

  private Gosu() {
  }

  /** Starts the runtime with no Gosu source path: the type system knows the Java types. */
  public static void init() {
    GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).reinitializeRuntime(Collections.emptyList(), new String[0]);
  }

  public static void setRawArgs(String[] args) {
    _rawArgs = args.clone();
  }
}
