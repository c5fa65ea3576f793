// Stands in for the platform's base of its dependency holders under the name some tools import (see
// gw.pl.util.internal.DependenciesBase): each holder keeps one service a type, set and read by that
// type.
package com.elnovio.util.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DependenciesBase extends gw.pl.util.internal.DependenciesBase {
  private final Map<Class<?>, Object> _dependencies = new ConcurrentHashMap<>();

  /** The service set for that type, or null. */
  protected <T> T getDependency(Class<T> type) {
    return type.cast(_dependencies.get(type));
  }

  protected <T> void setDependency(Class<T> type, T dependency) {
    if (dependency == null) {
      _dependencies.remove(type);
    } else {
      _dependencies.put(type, dependency);
    }
  }

  /** Forgets every service set. */
  protected void clearDependencies() {
    _dependencies.clear();
  }
}
