/*
 * Collects a set of types closed under reference: adding a type queues it, and a worklist then
 * records each queued type and queues the types reachable from it through constructor and method
 * parameters, return types, properties, supertype, interfaces and known direct subtypes. The
 * direct-subtype index is built once, at construction, by resolving every type name of the
 * configured type loaders and grouping names by supertype. Type variables, parameterized types and
 * arrays are not recorded; they are broken into their parts and remembered in an excluded set so
 * they are not broken down twice. Read operations assert that the worklist is empty, which holds
 * whenever add has returned, and removal operations throw.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.io.LineBlock;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.entity.external.IExternalType;
import com.elnovio.pl.system.locale.IDisplayKeyType;
import com.elnovio.util.FileUtil;

import gw.api.util.Logger;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.PluginRegistry;
import gw.plugin.util.CurrentUserUtil;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeGraph implements Set<IType> {

  /**
   * A method whose name is in this set counts as an Object method only if Object declares a method
   * with that name and the same parameter types; see isObjectMethod.
   */
  private static final Set<String> OBJECT_METHOD_NAMES = new HashSet<String>();

  /**
   * Types already inspected; filled only by inspect, so it never holds type variables,
   * parameterized types or arrays.
   */
  private Set<IType> _items = new HashSet<IType>();
  /**
   * FIFO worklist filled by flattenAndAddTypes and drained by processAllItems; addUnprocessedItem
   * checks both this list and _items, so no type is queued twice.
   */
  private LinkedList<IType> _unprocessedItems = new LinkedList<IType>();
  private Set<IType> _excludedItems = new HashSet<IType>();

  /**
   * Maps a supertype's name to the names of its direct subtypes; built in the constructor and left
   * untouched by clear.
   */
  private Map<CharSequence, Set<CharSequence>> _subtypeNameMap;

  private static final String NAMESPACE_PLACEHOLDER = "PLACEHOLDER";

  static {
    OBJECT_METHOD_NAMES.add("clone");
    OBJECT_METHOD_NAMES.add("equals");
    OBJECT_METHOD_NAMES.add("finalize");
    OBJECT_METHOD_NAMES.add("getClass");
    OBJECT_METHOD_NAMES.add("hashCode");
    OBJECT_METHOD_NAMES.add("notify");
    OBJECT_METHOD_NAMES.add("notifyAll");
    OBJECT_METHOD_NAMES.add("toString");
    OBJECT_METHOD_NAMES.add("wait");
  }

  /**
   * The subtype index must exist before the first add, because inspectImmediateSubtypes reads it;
   * getTypeLoaders is called here, during construction.
   */
  public TypeGraph() {
    initSubtypeSets();
  }

  public int size() {
    // Java asserts run only when assertions are enabled.
    assert _unprocessedItems.isEmpty();
    return _items.size();
  }

  public boolean isEmpty() {
    assert _unprocessedItems.isEmpty();
    return _items.isEmpty();
  }

  public boolean contains(Object o) {
    assert _unprocessedItems.isEmpty();
    return _items.contains(o);
  }

  public Iterator<IType> iterator() {
    assert _unprocessedItems.isEmpty();
    return _items.iterator();
  }

  public Object[] toArray() {
    assert _unprocessedItems.isEmpty();
    return _items.toArray(new Object[_items.size()]);
  }

  public <T> T[] toArray(T[] a) {
    assert _unprocessedItems.isEmpty();
    return _items.toArray(a);
  }

  /**
   * Returns whether the type or any part of it was newly queued. For List<Foo> with neither List
   * nor Foo seen, List<Foo> goes to the excluded set, Foo and List are queued, and this returns
   * true; processAllItems then inspects the whole closure before returning.
   */
  public boolean add(IType type) {
    boolean modified = addUnprocessedItem(type);
    processAllItems();
    return modified;
  }

  public boolean containsAll(Collection<?> c) {
    assert _unprocessedItems.isEmpty();
    return _items.containsAll(c);
  }

  public boolean addAll(Collection<? extends IType> collection) {
    boolean modified = false;
    for(IType type : collection) {
      // add is called before the || so each element is processed even after modified has become
      // true.
      modified = add(type) || modified;
    }
    return modified;
  }

  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException("retainAll is not supported");
  }

  public boolean remove(Object o) {
    throw new UnsupportedOperationException("Remove is not supported");
  }

  public boolean removeAll(Collection<?> c) {
    throw new UnsupportedOperationException("Remove operations are not supported");
  }

  /**
   * The subtype index is kept, so the graph can be refilled without rescanning the type loaders.
   */
  public void clear() {
    _excludedItems.clear();
    _unprocessedItems.clear();
    _items.clear();
  }

  /**
   * Seeds the graph with every entity type, every typelist that resolves, two platform utility
   * types and the configured external types; each add drains its full closure before the next one.
   */
  protected void preloadDefaultTypes() {
    EntityIntrinsicTypeFactory factory = MetadataDependencies.getIntrinsicTypeFactory();

    for (IEntityType entityType : factory.getAllEntityTypes()) {
      add(entityType);
    }

    Collection<String> typelistNames = MetadataLoader.getInstance().getTypelistNames();
    for (String typelistName : typelistNames) {
      // Typelists whose "typekey." name does not resolve come back as null and are skipped without
      // a warning.
      IType typelist = TypeSystem.getByFullNameIfValid("typekey." + typelistName);
      if (typelist != null) {
        add(typelist);
      }
    }

    add(TypeSystem.get(PluginRegistry.class));
    add(TypeSystem.get(CurrentUserUtil.class));
    addConfiguredExternalTypes();
  }

  private void addConfiguredExternalTypes() {
    // No file means no extra types; each line is taken as a full type name, and unresolved names
    // are logged and skipped.
    final File file = PLConfigResourceKeys.EXTERNAL_TYPES_LST.getFile();
    if (file.exists()) {
      try {
        FileUtil.readLines(file, new LineBlock(){
        public void run(String line) {
          IType type = TypeSystem.getByFullNameIfValid(line);
          if (type != null) {
            // Calls the graph's own add, so each listed type's closure is processed before the
            // next line is read.
            TypeGraph.this.add(type);
          } else {
            Logger.logWarning("Could not find type \"" + line + "\" referenced in file " + file.getPath() + ". Ignoring...");
          }
        }
      });
      } catch (IOException e) {
        // The IOException is rethrown unchecked; types added from earlier lines stay in the graph.
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * inspectImmediateReferences returns a mutable set only for non-terminal types; inspect calls
   * this method only for those, so addAll here does not hit the immutable empty set.
   */
  protected Set<IType> inspectReferences(IType type) {
    Set<IType> typeRefs = inspectImmediateReferences(type);
    typeRefs.addAll(inspectImmediateSubtypes(type));
    return typeRefs;
  }

  /**
   * Terminal types yield nothing; otherwise constructor, method and property types, the supertype
   * and interfaces are gathered, with nulls and primitives dropped by checkAndAddTypeToSet.
   */
  protected static Set<IType> inspectImmediateReferences(IType type) {
    if (isTerminalReferenceType(type)) {
      return Collections.emptySet();
    }

    Set<IType> typeSet = new HashSet<IType>();
    addAllConstructorTypesToSet(type, typeSet);
    addAllMethodTypesToSet(type, typeSet);
    addAllPropertyTypesToSet(type, typeSet);

    IType superType = type.getSupertype();
    // Object is never recorded as a supertype; a null supertype is not equal to Object and is then
    // dropped by checkAndAddTypeToSet.
    if (!IJavaType.OBJECT.equals(superType)) {
      checkAndAddTypeToSet(superType, typeSet);
    }
    for (IType iface : type.getInterfaces()) {
      checkAndAddTypeToSet(iface, typeSet);
    }
    return typeSet;
  }

  /**
   * Only direct subtypes are returned; deeper ones are reached when each subtype is itself
   * inspected. Names that do not load are left out.
   */
  protected Set<IType> inspectImmediateSubtypes(IType type) {
    Set<IType> subtypes = Collections.emptySet();
    Set<CharSequence> subtypeNames = _subtypeNameMap.get(type.getName());

    if (subtypeNames != null && !subtypeNames.isEmpty()) {
      subtypes = new HashSet<IType>(subtypeNames.size());
      for (CharSequence subtypeName : subtypeNames) {
        IType subtype = getTypeFromName(subtypeName);
        if (subtype != null) {
          subtypes.add(subtype);
        }
      }
    }

    return subtypes;
  }

  /**
   * Terminal types are recorded but not expanded. The entity check comes first so entity types
   * always expand. Java types expand only when their namespace starts with "gw."; those under
   * "java.", in any other package or with no namespace are terminal, as are type keys, typelists,
   * display keys and any type not listed here.
   */
  protected static boolean isTerminalReferenceType(IType type) {
    if (type instanceof IEntityType) {
      return false;
    }

    if (type instanceof TypeKey) {
      return true;
    }
    if (type instanceof ITypeList) {
      return true;
    }
    if (type instanceof IDisplayKeyType) {
      return true;
    }

    if (type instanceof IJavaType) {
      if (type.getNamespace() != null && type.getNamespace().startsWith("java.")) {
        return true;
      } else if (type.getNamespace() != null && type.getNamespace().startsWith("gw.")) {
        return false;
      }
    } else if (type instanceof IGosuClass) {
      return false;
    } else if (type instanceof IExternalType) {
      return false;
    }
    return true;
  }

  /**
   * These loaders' type names are the only ones scanned for the subtype index.
   */
  protected List<ITypeLoader> getTypeLoaders() {
    List<ITypeLoader> typeLoaders = new ArrayList<ITypeLoader>();
    typeLoaders.add(TypeSystem.getDefaultTypeLoader());
    typeLoaders.add(GosuClassTypeLoader.getDefaultClassLoader());
    return typeLoaders;
  }

  private IType getTypeFromName(CharSequence typeName) {
    IType type = null;
    try {
      // A name that is not a String throws ClassCastException here, which is caught below and
      // reported like a load failure.
      String strName = (String)typeName;
      // Names ending with the placeholder suffix are never loaded and yield null.
      if (!strName.endsWith(NAMESPACE_PLACEHOLDER)) {
        type = TypeSystem.getByFullName(strName);
      }
    }
    catch (Exception e) {
      Logger.logWarning("\t" + typeName + " was referenced, but could not be loaded.  It will be skipped.");
    }
    return type;
  }

  private void initSubtypeSets() {
    _subtypeNameMap = new HashMap<CharSequence, Set<CharSequence>>();
    for (ITypeLoader typeLoader : getTypeLoaders()) {
      loadSubtypesForTypeLoader(typeLoader);
    }
  }

  /**
   * Unresolvable names and types without a supertype are skipped; resolution failures, Exceptions
   * or LinkageErrors, are gathered and reported in one warning after the loop.
   */
  private void loadSubtypesForTypeLoader(ITypeLoader typeLoader) {
    Set<? extends CharSequence> typeNames = typeLoader.getAllTypeNames();

    List<Pair<CharSequence, Throwable>> failedTypes = new ArrayList<Pair<CharSequence, Throwable>>();
    for (CharSequence typeName : typeNames) {
      IType superType;
      try {
        IType type = TypeSystem.getByFullNameIfValid(typeName.toString());
        superType = (type != null) ? type.getSupertype() : null;
      } catch (Exception e) {
        failedTypes.add(new Pair<CharSequence, Throwable>(typeName, e));
        superType = null;
      } catch (LinkageError e) {
        failedTypes.add(new Pair<CharSequence, Throwable>(typeName, e));
        superType = null;
      }
      if (superType != null) {
        // Keyed by the supertype's getName so the lookup by type.getName() in
        // inspectImmediateSubtypes matches.
        Set<CharSequence> currentSubtypeNames = _subtypeNameMap.get(superType.getName());
        if (currentSubtypeNames == null) {
          currentSubtypeNames = new HashSet<CharSequence>();
          _subtypeNameMap.put(superType.getName(), currentSubtypeNames);
        }
        currentSubtypeNames.add(typeName);
      }
    }

    if (failedTypes.size() > 0) {
      StringBuilder sb = new StringBuilder("The following types couldn't be resolved fully, and won't be available in the external entity jar:");
      for (Pair<CharSequence, Throwable> entry : failedTypes) {
        sb.append("\n    ").append(entry.getFirst()).append(" (").append(entry.getSecond()).append(")");
      }
      Logger.logWarning(sb.toString());
    }
  }

  private static void addAllPropertyTypesToSet(IType type, Set<IType> typeSet) {
    Iterable<? extends IPropertyInfo> propertyIter = type.getTypeInfo().getProperties();
    for (IPropertyInfo propertyInfo : propertyIter) {
      // The "Class" property is skipped along with properties ExternalEntityUtil rejects.
      if (ExternalEntityUtil.isLegalProperty(propertyInfo) && !"Class".equals(propertyInfo.getName())) {
        checkAndAddTypeToSet(propertyInfo.getFeatureType(), typeSet);
      }
    }
  }

  private static void addAllMethodTypesToSet(IType type, Set<IType> typeSet) {
    Iterable<? extends IMethodInfo> methodIter = type.getTypeInfo().getMethods();
    for (IMethodInfo methodInfo : methodIter) {
      // Methods inherited from Object contribute neither parameter nor return types.
      if (!isObjectMethod(methodInfo) && ExternalEntityUtil.isLegalMethod(methodInfo)) {
        for (IParameterInfo param : methodInfo.getParameters()) {
          checkAndAddTypeToSet(param.getFeatureType(), typeSet);
        }
        checkAndAddTypeToSet(methodInfo.getReturnType(), typeSet);
      }
    }
  }

  private static void addAllConstructorTypesToSet(IType type, Set<IType> typeSet) {
    // Entity types contribute no constructor parameter types.
    if (type instanceof IEntityType) {
      return;
    }

    List<? extends IConstructorInfo> constructorInfos = type.getTypeInfo().getConstructors();
    for (IConstructorInfo constructInfo : constructorInfos) {
      if (ExternalEntityUtil.isLegalConstructor(constructInfo)) {
        for (IParameterInfo param : constructInfo.getParameters()) {
          checkAndAddTypeToSet(param.getFeatureType(), typeSet);
        }
      }
    }
  }

  private boolean addUnprocessedItem(IType type) {
    boolean modified = false;
    // LinkedList.contains scans the whole worklist.
    if (!_items.contains(type)&& !_unprocessedItems.contains(type)) {
      modified = flattenAndAddTypes(type);
    }
    return modified;
  }

  private void processAllItems() {
    while (!_unprocessedItems.isEmpty()) {
      // Removing from the front makes the traversal breadth-first; inspect may append further
      // types while this loop runs.
      IType type = _unprocessedItems.removeFirst();
      inspect(type);
    }
  }

  private void inspect(IType type) {
    if (!_items.contains(type)) {
      // The type is recorded before its references are gathered, so a type that refers to itself
      // is found in _items and not queued again.
      _items.add(type);
      if (!isTerminalReferenceType(type)) {
        Set<IType> topReferences = inspectReferences(type);
        for (IType refType : topReferences) {
          addUnprocessedItem(refType);
        }
      }
    }
  }

  /**
   * Example: equals(Object) matches Object's method and returns true, but an overload equals(Foo)
   * finds no Object method, returns false, and its parameter types are still collected.
   */
  protected static boolean isObjectMethod(IMethodInfo method) {
    String methodName = method.getDisplayName();
    if (OBJECT_METHOD_NAMES.contains(methodName)) {
      IParameterInfo[] params = method.getParameters();
      IType[] paramTypes = new IType[params.length];
      for (int i = 0; i < params.length; i++) {
        paramTypes[i] = params[i].getFeatureType();
      }
      IMethodInfo objectMethod = IJavaType.OBJECT.getTypeInfo().getMethod(methodName, paramTypes);
      return objectMethod != null;
    }
    return false;
  }
  
  private static void checkAndAddTypeToSet(IType type, Set<IType> set) {
    if (type != null && !type.isPrimitive()) {
      set.add(type);
    }
  }

  // Type variables, parameterized types and arrays are not queued themselves;
  // their bounding, parameter, generic and component types are queued instead.
  private boolean flattenAndAddTypes(IType type) {
    // The excluded check stops a parameterized type or array from being broken down again.
    if (_items.contains(type) || _excludedItems.contains(type)) {
      return false;
    }
    
    boolean modified = false;
    if (type instanceof ITypeVariableType) {
      if (!_excludedItems.contains(type)) {
        _excludedItems.add(type);
        // For T extends Comparable<T>, T is excluded first, so flattening Comparable<T> finds T
        // already excluded and queues only Comparable; without this the recursion would not end.
        modified = addUnprocessedItem(((ITypeVariableType) type).getBoundingType()) || modified;
      }
    }
    else if (type.isParameterizedType() || type.isArray()) {
      if (!_excludedItems.contains(type)) {
        _excludedItems.add(type);
        if (type.isParameterizedType()) {
          for (IType paramType : type.getTypeParameters()) {
            modified = addUnprocessedItem(paramType) || modified;
          }
          // For Map<String, Foo>, String and Foo are queued and then the generic type Map.
          modified = addUnprocessedItem(type.getGenericType()) || modified;
        }
        else if (type.isArray()) {
          // A nested array unwraps one level per call: String[][] leads to String[], which leads
          // to String.
          modified = addUnprocessedItem(type.getComponentType()) || modified;
        }
      }
    }
    else {
      // Primitive types are never queued, and false is returned for them.
      if (!type.isPrimitive()) {
        _unprocessedItems.add(type);
        modified = true;
      }
    }

    return modified;
  }
  
}
