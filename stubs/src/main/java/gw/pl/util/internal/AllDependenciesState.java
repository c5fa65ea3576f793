// Stands in for the platform's list of its dependency holders (DependenciesBase subclasses), each
// registered once when it loads.
package gw.pl.util.internal;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AllDependenciesState {
  private static final Set<Class<? extends DependenciesBase>> CLASSES = Collections.synchronizedSet(new LinkedHashSet<>());

  private AllDependenciesState() {
  }

  public static void registryDependenciesClass(Class<? extends DependenciesBase> dependenciesClass) {
    CLASSES.add(dependenciesClass);
  }
}
