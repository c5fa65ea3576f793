// Stand-in for the Gosu runtime's start: it keeps, per execution environment, the path entries the
// runtime was (re)initialized with, and has the type system read them anew. Nothing compiles Gosu
// here.
package gw.lang.init;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IExecutionEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class GosuInitialization {
  private static final Map<IExecutionEnvironment, GosuInitialization> INSTANCES = new IdentityHashMap<>();

  private List<GosuPathEntry> _pathEntries = Collections.emptyList();
  private boolean _initialized;

  private GosuInitialization() {
  }

  public static synchronized GosuInitialization instance(IExecutionEnvironment environment) {
    return INSTANCES.computeIfAbsent(environment, env -> new GosuInitialization());
  }

  public synchronized void reinitializeRuntime(List<GosuPathEntry> pathEntries, String[] discretePackages) {
    _pathEntries = Collections.unmodifiableList(new ArrayList<>(pathEntries));
    _initialized = true;
    TypeSystem.refresh(true);
  }

  /** Whether the runtime was initialized, on any path. */
  public synchronized boolean isInitialized() {
    return _initialized;
  }

  public synchronized List<GosuPathEntry> getPathEntries() {
    return _pathEntries;
  }
}
