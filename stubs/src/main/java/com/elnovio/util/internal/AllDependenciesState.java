// Stands in for the platform's list of its dependency holders under the name some tools import; it
// is the list of gw.pl.util.internal.AllDependenciesState.
package com.elnovio.util.internal;

public final class AllDependenciesState {
  private AllDependenciesState() {
  }

  public static void registryDependenciesClass(Class<? extends DependenciesBase> dependenciesClass) {
    gw.pl.util.internal.AllDependenciesState.registryDependenciesClass(dependenciesClass);
  }
}
