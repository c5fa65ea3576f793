// Stand-in for a module of the Gosu execution environment: a module of the module path, with the type
// loaders over its own folders, or the global module, whose type loaders are the type system's.
package gw.lang.reflect.module;

import gw.lang.reflect.ITypeLoader;

import java.util.List;

public interface IModule {
  String getName();

  /** The module's type loaders that are of that class. */
  <T extends ITypeLoader> List<? extends T> getTypeLoaders(Class<T> loaderClass);
}
