// Stand-in for the Gosu type system: its global lock, its execution environment, and its types. A
// type is looked up by full name in the type loaders in turn: the Gosu classes of the modules' source
// folders (GosuClassTypeLoader, the folders given by GosuInitialization), the entity and typelist
// types of the data model (CarbonEntityTypeLoader, TypelistTypeLoader), then Java classes through
// reflection (DefaultTypeLoader). Each name gets one IType instance until the next refresh.
package gw.lang.reflect;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;

import gw.internal.gosu.parser.DefaultTypeLoader;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.module.IExecutionEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public final class TypeSystem {
  private static final ReentrantLock LOCK = new ReentrantLock();
  private static final IExecutionEnvironment EXECUTION_ENVIRONMENT = new IExecutionEnvironment() {
  };
  private static final Map<String, IType> TYPES = new HashMap<>();
  private static List<ITypeLoader> _typeLoaders;

  private TypeSystem() {
  }

  public static void lock() {
    LOCK.lock();
  }

  public static void unlock() {
    LOCK.unlock();
  }

  public static IExecutionEnvironment getExecutionEnvironment() {
    return EXECUTION_ENVIRONMENT;
  }

  /** The type of that full name; throws IllegalArgumentException when no loader has it. */
  public static IType getByFullName(String fullName) {
    IType type = getByFullNameIfValid(fullName);
    if (type == null) {
      throw new IllegalArgumentException("Type not found: " + fullName);
    }
    return type;
  }

  /** The type of that full name in the module; the modules share one type system here. */
  public static IType getByFullName(String fullName, String moduleName) {
    return getByFullName(fullName);
  }

  /** The type of that full name, or null when no loader has it (an invalid type is returned). */
  public static synchronized IType getByFullNameIfValid(String fullName) {
    IType type = TYPES.get(fullName);
    if (type == null && !TYPES.containsKey(fullName)) {
      if (fullName.endsWith("[]")) {
        IType component = getByFullNameIfValid(fullName.substring(0, fullName.length() - 2));
        type = component == null ? null : component.getArrayType();
      } else {
        for (ITypeLoader loader : getAllTypeLoaders()) {
          type = loader.getType(fullName);
          if (type != null) {
            break;
          }
        }
      }
      TYPES.put(fullName, type);
    }
    return type;
  }

  /** The type of a Java class. */
  public static IType get(Class<?> javaClass) {
    return getByFullName(javaClass.isArray() ? javaClass.getComponentType().getName() + "[]" : javaClass.getName());
  }

  public static synchronized List<ITypeLoader> getAllTypeLoaders() {
    if (_typeLoaders == null) {
      List<ITypeLoader> loaders = new ArrayList<>();
      loaders.add(new GosuClassTypeLoader(GosuClassTypeLoader.getSourceFolders()));
      loaders.add(new CarbonEntityTypeLoader());
      loaders.add(new TypelistTypeLoader());
      loaders.add(new DefaultTypeLoader());
      _typeLoaders = Collections.unmodifiableList(loaders);
    }
    return _typeLoaders;
  }

  public static <T extends ITypeLoader> T getTypeLoader(Class<? extends T> loaderClass) {
    for (ITypeLoader loader : getAllTypeLoaders()) {
      if (loaderClass.isInstance(loader)) {
        return loaderClass.cast(loader);
      }
    }
    return null;
  }

  /** The names all type loaders list, sorted. */
  public static Set<? extends CharSequence> getAllTypeNames() {
    Set<String> names = new TreeSet<>();
    for (ITypeLoader loader : getAllTypeLoaders()) {
      for (CharSequence name : loader.getAllTypeNames()) {
        names.add(name.toString());
      }
    }
    return names;
  }

  /** Forgets every type and type loader, so the next lookup reads the source folders anew. */
  public static synchronized void refresh(boolean clearCachedTypes) {
    TYPES.clear();
    _typeLoaders = null;
  }
}
