/*
 * Builds a closed set of types starting from the types added, following what each type's
 * constructors, methods, properties, supertype, interfaces and direct subtypes refer to. The
 * constructor first maps each supertype name to its subtype names, using every name from two type
 * loaders. Then add queues a type and drains the queue, and inspect stores each dequeued type in
 * _items and queues the types it references. Type variables, parameterized types and arrays are
 * not stored; they are replaced by their bound, type arguments, generic type or component type,
 * and remembered in _excludedItems. Terminal types are stored but their references are not
 * followed, and removal is not supported.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeFactory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.entity.external.IExternalType;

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
import gw.lang.reflect.java.JavaTypes;
import gw.pl.io.LineBlock;
import gw.pl.util.FileUtil;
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

public class TypeGraph implements Set<IType>
{
  /**
   * Names of the methods java.lang.Object declares. isObjectMethod uses them as a quick filter
   * before matching the full signature on Object.
   */
  private static final Set<String> OBJECT_METHOD_NAMES = new HashSet<String>();
  static {
    OBJECT_METHOD_NAMES.add( "clone" );
    OBJECT_METHOD_NAMES.add( "equals" );
    OBJECT_METHOD_NAMES.add( "finalize" );
    OBJECT_METHOD_NAMES.add( "getClass" );
    OBJECT_METHOD_NAMES.add( "hashCode" );
    OBJECT_METHOD_NAMES.add( "notify" );
    OBJECT_METHOD_NAMES.add( "notifyAll" );
    OBJECT_METHOD_NAMES.add( "toString" );
    OBJECT_METHOD_NAMES.add("wait");
  }

  /**
   * Types already inspected; only these are visible through the Set view.
   */
  private Set<IType> _items = new HashSet<IType>();
  /**
   * Work queue: flattenAndAddTypes appends to the end and processAllItems takes from the front.
   * Read methods assert it is empty, which holds between calls because each add drains it before
   * returning.
   */
  private LinkedList<IType> _unprocessedItems = new LinkedList<IType>();
  /**
   * Type variables, parameterized types and arrays already split into their parts. They never
   * enter _items, and listing them here stops them being split twice.
   */
  private Set<IType> _excludedItems = new HashSet<IType>();
  /**
   * Maps a supertype's name to the names of the types whose direct supertype it is. It is built
   * once in the constructor and is not rebuilt by clear.
   */
  private Map<CharSequence, Set<CharSequence>> _subtypeNameMap;

  public TypeGraph()
  {
    // Scans every type name before any add, since inspectImmediateSubtypes reads this map.
    initSubtypeSets();
  }

  public int size() {
    assert _unprocessedItems.isEmpty();
    return _items.size();
  }

  public boolean isEmpty() {
    assert _unprocessedItems.isEmpty();
    return _items.isEmpty();
  }

  public boolean contains( Object o )
  {
    assert _unprocessedItems.isEmpty();
    return _items.contains( o );
  }

  public Iterator<IType> iterator()
  {
    assert _unprocessedItems.isEmpty();
    return _items.iterator();
  }

  public Object[] toArray()
  {
    assert _unprocessedItems.isEmpty();
    return _items.toArray(new Object[_items.size()]);
  }

  public <T> T[] toArray( T[] a )
  {
    assert _unprocessedItems.isEmpty();
    return _items.toArray( a );
  }

  public boolean add( IType type )
  {
    // True when something was queued. For a parameterized type or array, that means its parts were
    // queued, even though the type itself is never stored.
    boolean modified = addUnprocessedItem(type);
    // Drains the queue so the set is closed under references again before returning; every type
    // reached on the way is stored too.
    processAllItems();
    return modified;
  }

  public boolean containsAll( Collection<?> c )
  {
    assert _unprocessedItems.isEmpty();
    return _items.containsAll( c );
  }

  public boolean addAll( Collection<? extends IType> collection )
  {
    boolean modified = false;
    for( IType type : collection )
    {
      // add is called first so that the || cannot skip it once modified is already true.
      modified = add( type ) || modified;
    }
    return modified;
  }

  public boolean retainAll( Collection<?> c )
  {
    throw new UnsupportedOperationException( "retainAll is not supported" );
  }

  public boolean remove( Object o )
  {
    throw new UnsupportedOperationException( "Remove is not supported" );
  }

  public boolean removeAll( Collection<?> c )
  {
    throw new UnsupportedOperationException( "Remove operations are not supported" );
  }

  public void clear()
  {
    // Clearing the excluded set lets parameterized and array types be split again after a clear;
    // the subtype map is kept.
    _excludedItems.clear();
    _unprocessedItems.clear();
    _items.clear();
  }
  
  protected void preloadDefaultTypes() {
    EntityIntrinsicTypeFactory factory = MetadataDependencies.getIntrinsicTypeFactory();
    for ( IEntityType entityType : factory.getAllEntityTypes() ) {
      add( entityType );
    }
    
    // Each typelist is looked up as "typekey." plus its name, and names that do not resolve to a
    // valid type are skipped.
    Collection<String> typelistNames = MetadataLoader.getInstance().getTypelistNames();
    for ( String typelistName : typelistNames ) {
      IType typelist = TypeSystem.getByFullNameIfValid( "typekey." + typelistName );
      if ( typelist != null ) {
        add( typelist );
      }
    }
    
    // These two types are added whatever the entity and typelist metadata holds.
    add( TypeSystem.get( PluginRegistry.class ) );
    add( TypeSystem.get( CurrentUserUtil.class ) );
    
    addConfiguredExternalTypes();
  }

  private void addConfiguredExternalTypes()
  {
    // A missing file just means no extra types. Each line is taken as a full type name.
    File file = PLConfigResourceKeys.EXTERNAL_TYPES_LST.getFile();
    if (file.exists()) {
      try {
        FileUtil.readLines( file, new LineBlock()
        {
          public boolean run( String line )
          {
            IType type = TypeSystem.getByFullNameIfValid( line );
            if (type != null) {
              TypeGraph.this.add( type );
            }
            else {
              // Unknown names are logged and skipped rather than stopping the load.
              Logger.logWarning( "Could not find type \"" + line + "\" referenced in file " + file.getPath() + ". Ignoring..." );
            }
            return true;
          }
        } );
      } catch (IOException e) {
        // A read failure is rethrown unchecked, which ends preloading.
        throw new RuntimeException( e );
      }
    }
  }
  
  /**
   *  This inspects both the immediate types referenced by this type and its subtypes to discover all types that are directly referenced by the supplied type.
   * Types referenced here include the super type, interfaces, method and constructor types as well as derived types.
   * @param type IType whose methods, constructors, interfaces and super type will be reflected on to find the types directly in the referrence path.
   * @return Set<IType> containing the types directly referenced by type. Does not included transitive references from those types.
   */
  protected Set<IType> inspectReferences( IType type )
  {
    // Get the immediate type references.
    Set<IType> typeRefs = inspectImmediateReferences( type );

    // Get the immediate subtypes.
    typeRefs.addAll(inspectImmediateSubtypes(type));
    
    // inspect calls this only for non-terminal types, so typeRefs is a fresh HashSet that can take
    // the subtypes.
    return typeRefs;
  }
  
  /**
   *  This inspects the type to locate all references to other types contained in the type's properties, methods, constructors and super type.
   * This does not inspect subtypes.
   * @param type IType being inspected for type references.
   * @return Set<IType> containing the types directly referenced by type. Does not included transitive references from those types and does not
   * include subtypes.
   */
  protected static Set<IType> inspectImmediateReferences(IType type ) {
    if( isTerminalReferenceType( type ) )
    {
      //Terminal types are not inspected for references.
      return Collections.emptySet();
    }

    Set<IType> typeSet = new HashSet<IType>();

    addAllConstructorTypesToSet( type, typeSet );
    
    addAllMethodTypesToSet( type, typeSet );
    
    addAllPropertyTypesToSet( type, typeSet );
    
    IType superType = type.getSupertype();
    // Object is never followed as a supertype. A null supertype fails this equals test and is then
    // dropped by checkAndAddTypeToSet.
    if( !JavaTypes.OBJECT().equals(superType) )
    {
      checkAndAddTypeToSet( superType, typeSet );
    }
    
    for( IType iface : type.getInterfaces() )
    {
      checkAndAddTypeToSet( iface, typeSet );
    }
    return typeSet;
  }

  protected Set<IType> inspectImmediateSubtypes( IType type )
  {
    Set<IType> subtypes = Collections.emptySet();
    // Only direct subtypes recorded by loadSubtypesForTypeLoader are found. Implementers of an
    // interface are not found, since the map is keyed by getSupertype names only.
    Set<CharSequence> subtypeNames = _subtypeNameMap.get( type.getName() );

    if( subtypeNames != null && !subtypeNames.isEmpty() )
    {
      subtypes = new HashSet<IType>( subtypeNames.size() );
      for (CharSequence subtypeName : subtypeNames) {
        // Names that fail to load, or that end with the placeholder suffix, give null and are left
        // out.
        IType subtype = getTypeFromName( subtypeName );
        if( subtype != null )
        {
          subtypes.add( subtype );
        }
      }
    }
    
    return subtypes;
  }
    
  /**
   *This method determines whether the inputted type is a terminal type.
   *Terminal types are kept in the graph, but reflection on their metadata is skipped.
   * @param type IType of the type to inspect for reflection terminality
   * @return boolean indicating if the type is terminal.
   */
  @SuppressWarnings( { "SimplifiableIfStatement" } )
  protected static boolean isTerminalReferenceType(IType type) {
    // In general, we allow every type that is not a java class type or a TypeKey

    // Entities are handled specially -- they are not code.  They are represented as metadata
    if( type instanceof IEntityType )
    {
      // The checks run top to bottom, so an entity type is followed even if a later check would
      // match it.
      return false;
    }

    // Force exclude all TypeKeys
    if( type instanceof TypeKey )
    {
      return true;
    }

    if( type instanceof ITypeList )
    {
      return true;
    }

    if( type instanceof IJavaType )
    {
      // For example, a Java type in namespace java.util is terminal, one in a gw. namespace or
      // exactly productmodel is followed, and any other Java type is terminal.
      if( type.getNamespace() != null && type.getNamespace().startsWith( "java." ))
      {
        return true;
      }

      if( type.getNamespace() != null &&
          (type.getNamespace().startsWith( "gw." ) || type.getNamespace().equals( "productmodel" )) )
      {
        return false;
      }

      // Other Java types are excluded
      return true;
    }
    else if( type instanceof IGosuClass )
    {
      // Note that all gosu types fall into this category, not just Gosu Enhancements
      return false;
    }

    // External types are followed too. Anything that matched none of the checks above is terminal.
    if( type instanceof IExternalType )
    {
      return false;
    }

    // By default, the type is treated as terminal
    return true;
  }

  protected List<ITypeLoader> getTypeLoaders()
  {
    List<ITypeLoader> typeLoaders = new ArrayList<ITypeLoader>();
    // Both loaders feed the subtype map. This runs from the constructor, so an override runs
    // before a subclass's own field initializers.
    typeLoaders.add( TypeSystem.getDefaultTypeLoader() );
    typeLoaders.add( GosuClassTypeLoader.getDefaultClassLoader() );
    return typeLoaders;
  }

  private IType getTypeFromName(CharSequence typeName) {
    IType type = null;
    try {
      // A name that is not a String makes this cast throw, which is caught below and logged like a
      // load failure.
      String strName = (String)typeName;
      if (!strName.endsWith(NAMESPACE_PLACEHOLDER)) {
        type = TypeSystem.getByFullName(strName);
      }
    }
    catch (Exception e) {
      Logger.logWarning( "\t" + typeName + " was referenced, but could not be loaded.  It will be skipped." );
    }
    return type;
  }

  private void initSubtypeSets()
  {
    _subtypeNameMap = new HashMap<CharSequence, Set<CharSequence>>();

    List<ITypeLoader> typeLoaders = getTypeLoaders();
    for( ITypeLoader typeLoader : typeLoaders )
    {
      loadSubtypesForTypeLoader( typeLoader );
    }
  }

  private void loadSubtypesForTypeLoader( ITypeLoader typeLoader )
  {
    // Every name the loader knows is resolved here, so building the map costs one type lookup per
    // name.
    Set<? extends CharSequence> typeNames = typeLoader.getAllTypeNames();
    List<Pair<CharSequence, Throwable>> failedTypes = new ArrayList<Pair<CharSequence, Throwable>>();
    for (CharSequence typeName : typeNames )
    {
      IType superType;
      try {
        IType type = TypeSystem.getByFullNameIfValid(typeName.toString());
        if (type != null)
        {
          superType = type.getSupertype();
        }
        else {
          // Names that do not resolve to a valid type are skipped without a warning.
          superType = null;
        }
      }
      catch (Exception e) {
        failedTypes.add(new Pair<CharSequence, Throwable>(typeName, e));
        superType = null;
      }
      catch (LinkageError e) {
        failedTypes.add(new Pair<CharSequence, Throwable>(typeName, e));
        superType = null;
      }

      if( superType != null )
      {
        // Keyed by the supertype's name, which matches the lookup by type.getName() in
        // inspectImmediateSubtypes.
        Set<CharSequence> currentSubtypeNames = _subtypeNameMap.get( superType.getName() );
        if( currentSubtypeNames == null )
        {
          currentSubtypeNames = new HashSet<CharSequence>();
          _subtypeNameMap.put( superType.getName(), currentSubtypeNames );
        }

        currentSubtypeNames.add( typeName );
      }
    }

    // At most one warning is logged per loader, listing each failed name with its cause.
    if (failedTypes.size() > 0) {
      StringBuilder sb = new StringBuilder("The following types couldn't be resolved fully, and won't be available in the external entity jar:");
      for (Pair<CharSequence, Throwable> entry : failedTypes) {
        sb.append("\n    ").append(entry.getFirst()).append(" (").append(entry.getSecond()).append(")");
      }
      Logger.logWarning(sb.toString());
    }
  }
  
  private static void addAllPropertyTypesToSet( IType type, Set<IType> typeSet )
  {
    Iterable<? extends IPropertyInfo> propertyIter = type.getTypeInfo().getProperties();
    for (IPropertyInfo propertyInfo : propertyIter)
    {
      // Besides properties rejected by isLegalProperty, the Class and itype properties are never
      // followed.
      if( ExternalEntityUtil.isLegalProperty(propertyInfo) 
          && !"Class".equals(propertyInfo.getName()) 
            && !"itype".equals(propertyInfo.getName()) )
      {
        checkAndAddTypeToSet( propertyInfo.getFeatureType(), typeSet );
      }
    }
  }
  
  private static void addAllMethodTypesToSet( IType type, Set<IType> typeSet ) {
    Iterable<? extends IMethodInfo> methodIter = type.getTypeInfo().getMethods();
    for (IMethodInfo methodInfo : methodIter)
    {
      // Methods matching an Object method's name and parameter types add nothing. For example,
      // toString() and equals(Object) are skipped, while other overloads with those names are
      // still followed.
      if (!isObjectMethod(methodInfo))
      {
        if (ExternalEntityUtil.isLegalMethod( methodInfo ) )
        {
          for (IParameterInfo param : methodInfo.getParameters())
          {
            checkAndAddTypeToSet( param.getFeatureType(), typeSet );
          }
          checkAndAddTypeToSet( methodInfo.getReturnType(), typeSet );
        }
      }
    }
  }
  
  private static void addAllConstructorTypesToSet( IType type, Set<IType> typeSet )
  {
    // Constructors for an entity are not part of the external entity
    if( type instanceof IEntityType )
    {
      return;
    }

    List<? extends IConstructorInfo> constructorInfos = type.getTypeInfo().getConstructors();
    for (IConstructorInfo constructInfo : constructorInfos)
    {
      if( ExternalEntityUtil.isLegalConstructor(constructInfo ) )
      {
        for (IParameterInfo param : constructInfo.getParameters())
        {
          checkAndAddTypeToSet( param.getFeatureType(), typeSet );
        }
      }
    }
  }
  
  private boolean addUnprocessedItem(IType type) {
    boolean modified = false;
    // Types already stored or already queued are not queued again. Together with the check in
    // flattenAndAddTypes, this keeps cycles between types from looping.
    if( !_items.contains( type ) &&
        !_unprocessedItems.contains( type ) )
    {
      modified = flattenAndAddTypes( type );
    }
    return modified;
  }

  private void processAllItems() {
    while(!_unprocessedItems.isEmpty())
    {
      // Each pass takes the oldest entry, so types are inspected breadth first from the added
      // type; inspect may append more while this loop runs.
      IType type = _unprocessedItems.removeFirst();
      inspect(type);
    }
  }

  private void inspect(IType type) {
    // A terminal type is stored, but its members, supertype and subtypes are never read.
    if( !_items.contains(type) )
    {
      _items.add( type );
      if( !isTerminalReferenceType( type ) )
      {
        Set<IType> topReferences = inspectReferences( type );
        for (IType refType : topReferences)
        {
          addUnprocessedItem( refType );
        }
      }
    }
  }

  protected static boolean isObjectMethod( IMethodInfo method )
  {
    String methodName = method.getDisplayName();
    if (OBJECT_METHOD_NAMES.contains(methodName)) {
      IParameterInfo[] params = method.getParameters();
      // Builds the parameter types so the same signature can be looked up on Object. For example,
      // equals(Foo) gives [Foo]; Object has no such method, so the result is false.
      IType[] paramTypes = new IType[params.length];
      for (int i=0; i<params.length; i++) {
        paramTypes[i] = params[i].getFeatureType();
      }
      IMethodInfo objectMethod = JavaTypes.OBJECT().getTypeInfo().getMethod(methodName, paramTypes);
      return objectMethod != null;
    } else {
      return false;
    }
  }

  private static void checkAndAddTypeToSet( IType type, Set<IType> set )
  {
    // Null and primitive types are never collected.
    if( type != null && !type.isPrimitive() )
    {
      set.add(type);
    }
  }
  
  private boolean flattenAndAddTypes( IType type )
  {
    // Stored types and already split types stop here and report false.
    if( _items.contains( type ) || _excludedItems.contains( type ) )
    {
      return false;
    }
    
    boolean modified = false;
    if( type instanceof ITypeVariableType )
    {
      if( !_excludedItems.contains( type ) )
      {
        _excludedItems.add( type );
        // A type variable stands for its bound, so the bound is queued in its place; for example,
        // T extends Foo queues Foo.
        IType boundingType = ((ITypeVariableType)type).getBoundingType();
        modified = addUnprocessedItem( boundingType ) || modified;
      }
    }
    else if( type.isParameterizedType() || type.isArray() )
    {
      if( !_excludedItems.contains( type ) )
      {
        _excludedItems.add( type );
        if( type.isParameterizedType() )
        {
          // For List<Foo>, both Foo and the generic List are passed to addUnprocessedItem, which
          // splits them again if they are themselves parameterized or arrays.
          for (IType tp : type.getTypeParameters())
          {
            modified = addUnprocessedItem( tp ) || modified;
          }
          modified = addUnprocessedItem( type.getGenericType() ) || modified;
        }
        else if( type.isArray() )
        {
          // An array such as Foo[] contributes only Foo.
          modified = addUnprocessedItem( type.getComponentType() ) || modified;
        }
      }
    }
    else if (!type.isPrimitive()) {
      // Plain non-primitive types go on the end of the queue. A primitive reaching here gives
      // false and is dropped.
      modified = _unprocessedItems.add(type);
    }
    return modified;
  }

  // Static attributes.
  private static final String NAMESPACE_PLACEHOLDER = "PLACEHOLDER";
}
