// Stand-in for the Gosu type system: its global lock, its execution environment, and its types. A
// type is looked up by full name in the type loaders in turn: the Gosu classes of the modules' source
// folders (GosuClassTypeLoader, the folders given by GosuInitialization), the entity and typelist
// types of the data model (CarbonEntityTypeLoader, TypelistTypeLoader), the PCF types of the
// application's PCF files (PCF2TypeLoader), then Java classes through reflection (DefaultTypeLoader),
// then the XML types of the modules' schemas (XmlSchemaResourceTypeLoaderBase). Each name gets one
// IType instance until the next refresh. The execution environment has a module for each path
// entry, whose type loader reads only that module's source folders, and the global module, whose
// type loaders are these; types are the same seen from any module.
package gw.lang.reflect;

import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.TypelistTypeLoader;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;

import gw.fs.IFile;
import gw.internal.gosu.parser.DefaultTypeLoader;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoaderBase;
import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.module.IExecutionEnvironment;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.lang.invoke.MethodType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class TypeSystem {
  private static final ReentrantLock LOCK = new ReentrantLock();
  private static final IModule GLOBAL_MODULE = new Module("_globalModule", TypeSystem::getAllTypeLoaders);
  private static List<IModule> _modules;
  private static final ThreadLocal<Deque<IModule>> MODULE_STACK = ThreadLocal.withInitial(ArrayDeque::new);
  private static final IExecutionEnvironment EXECUTION_ENVIRONMENT = new IExecutionEnvironment() {
    @Override
    public List<? extends IModule> getModules() {
      synchronized (TypeSystem.class) {
        if (_modules == null) {
          List<IModule> modules = new ArrayList<>();
          for (GosuPathEntry entry : GosuInitialization.instance(this).getPathEntries()) {
            List<ITypeLoader> loaders = Collections.singletonList(new GosuClassTypeLoader(entry.getSources()));
            modules.add(new Module(entry.getRoot().getName(), () -> loaders));
          }
          modules.add(GLOBAL_MODULE);
          _modules = Collections.unmodifiableList(modules);
        }
        return _modules;
      }
    }

    @Override
    public IModule getGlobalModule() {
      return GLOBAL_MODULE;
    }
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

  /**
   * The type of a name as Gosu code writes it: a full name, or the last part of one that a loader
   * has (the first such name in order); throws when there is none.
   */
  public static IType getByRelativeName(String relativeName) throws ClassNotFoundException {
    IType type = getByFullNameIfValid(relativeName);
    if (type == null) {
      TreeSet<String> names = new TreeSet<>();
      for (CharSequence name : getAllTypeNames()) {
        if (name.toString().endsWith("." + relativeName)) {
          names.add(name.toString());
        }
      }
      type = names.isEmpty() ? null : getByFullNameIfValid(names.first());
    }
    if (type == null) {
      throw new ClassNotFoundException(relativeName);
    }
    return type;
  }

  /** The type of that full name as the module sees it (types are the same from every module). */
  public static IType getByFullName(String fullName, IModule module) {
    return getByFullName(fullName);
  }

  /** Makes the module the one lookups of this thread start from, until popModule. */
  public static void pushModule(IModule module) {
    MODULE_STACK.get().push(module);
  }

  public static void popModule(IModule module) {
    if (MODULE_STACK.get().peek() != module) {
      throw new IllegalStateException("Module " + module.getName() + " is not the one last pushed");
    }
    MODULE_STACK.get().pop();
  }

  /** The boxed type of a primitive type, e.g. java.lang.Integer for int; another type as it is. */
  public static IType getBoxType(IType type) {
    if (!type.isPrimitive()) {
      return type;
    }
    return get(MethodType.methodType(((IJavaType) type).getBackingClass()).wrap().returnType());
  }

  /** The primitive type of a primitive or boxed type, e.g. int for java.lang.Integer; else null. */
  public static IType getPrimitiveType(IType type) {
    if (type.isPrimitive()) {
      return type;
    }
    Class<?> unwrapped = type instanceof IJavaType
        ? MethodType.methodType(((IJavaType) type).getBackingClass()).unwrap().returnType() : null;
    return unwrapped != null && unwrapped.isPrimitive() ? get(unwrapped) : null;
  }

  /** The generic type of a parameterized type; types are erased here, so a type is its own. */
  public static IType getPureGenericType(IType type) {
    return type.getGenericType() == null ? type : type.getGenericType();
  }

  /** A type variable of that name and bound, declared by the enclosing type. */
  public static ITypeVariableType getOrCreateTypeVariableType(String name, IType boundingType, IType enclosingType) {
    return new TypeVariableType(name, boundingType);
  }

  /** The loader of Java types. */
  public static ITypeLoader getDefaultTypeLoader() {
    return getTypeLoader(DefaultTypeLoader.class);
  }

  /** The type of a Java class. */
  public static IType get(gw.lang.reflect.java.IJavaClassInfo javaClass) {
    return getByFullName(javaClass.getName());
  }

  /** The type of a Java class; an array's name is its component's with "[]" (getTypeName). */
  public static IType get(Class<?> javaClass) {
    return getByFullName(javaClass.getTypeName());
  }

  public static synchronized List<ITypeLoader> getAllTypeLoaders() {
    if (_typeLoaders == null) {
      List<ITypeLoader> loaders = new ArrayList<>();
      loaders.add(new GosuClassTypeLoader(GosuClassTypeLoader.getSourceFolders()));
      loaders.add(new CarbonEntityTypeLoader());
      loaders.add(new TypelistTypeLoader());
      loaders.add(new PCF2TypeLoader());
      loaders.add(new DefaultTypeLoader());
      loaders.add(new XmlSchemaResourceTypeLoaderBase<>(XmlSchemaResourceTypeLoaderBase.getRuntimeModules()));
      _typeLoaders = Collections.unmodifiableList(loaders);
    }
    return _typeLoaders;
  }

  /** Has the Gosu classes read from these source and test folders from now on, instead of the modules'. */
  public static synchronized void installGosuLoaders(List<File> sourceFolders, List<File> testFolders) {
    List<File> folders = new ArrayList<>(sourceFolders);
    folders.addAll(testFolders);
    List<ITypeLoader> loaders = new ArrayList<>(getAllTypeLoaders());
    loaders.replaceAll(loader -> loader instanceof GosuClassTypeLoader ? new GosuClassTypeLoader(folders) : loader);
    TYPES.clear();
    _typeLoaders = Collections.unmodifiableList(loaders);
  }

  /** The type loaders of the global module: all of them here. */
  public static List<ITypeLoader> getGlobalTypeLoadersForTesting() {
    return getAllTypeLoaders();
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

  /** Has the type read its source anew the next time it is asked; it stays the same instance. */
  public static void refresh(ITypeRef typeRef) {
    typeRef.unloadTypeInfo();
  }

  /** Has the types read from the file read it anew the next time they are asked. */
  public static synchronized void refreshed(IFile file) {
    for (IType type : TYPES.values()) {
      if (type instanceof IFileBasedType && type instanceof ITypeRef
          && Arrays.stream(((IFileBasedType) type).getSourceFiles()).anyMatch(f -> f.toJavaFile().equals(file.toJavaFile()))) {
        ((ITypeRef) type).unloadTypeInfo();
      }
    }
  }

  /** Forgets every type and type loader, so the next lookup reads the source folders anew. */
  public static synchronized void refresh(boolean clearCachedTypes) {
    TYPES.clear();
    _typeLoaders = null;
    _modules = null;
  }

  /** A type variable: its name, and its bound for what it is known by. */
  private static class TypeVariableType extends gw.internal.gosu.parser.AbstractType implements ITypeVariableType {
    private final IType _boundingType;

    TypeVariableType(String name, IType boundingType) {
      super(name, boundingType.getTypeLoader());
      _boundingType = boundingType;
    }

    @Override
    public IType getBoundingType() {
      return _boundingType;
    }

    @Override
    public ITypeInfo getTypeInfo() {
      return _boundingType.getTypeInfo();
    }
  }

  /** A module by its name and its type loaders. */
  private static class Module implements IModule {
    private final String _name;
    private final Supplier<List<ITypeLoader>> _loaders;

    Module(String name, Supplier<List<ITypeLoader>> loaders) {
      _name = name;
      _loaders = loaders;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public <T extends ITypeLoader> List<? extends T> getTypeLoaders(Class<T> loaderClass) {
      return _loaders.get().stream().filter(loaderClass::isInstance).map(loaderClass::cast).collect(Collectors.toList());
    }
  }
}
