/*
 * Loads every entity type from the intrinsic type factory in the constructor, pairs each with its
 * metadata node from MetadataLoader in two maps (one for each direction), and sorts the nodes by
 * entity name without regard to case. It then does the same for typelists, builds a lowercase-name
 * lookup for them, fills the excluded column set, loads the typekey localization cache and sorts
 * the languages by code. The later queries (subtypes, columns, unique keys, typelist names,
 * localizations) read only this state, so they need a fully built object. getColumns sorts each
 * readable property into a kind and keeps only those owned by the entity itself, so a field
 * inherited from a supertype is left out of the subtype's list. Subclasses can add entity types
 * through loadAppSpecificTypes before the maps are built.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.TypeKeyLocalizationCache;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.Version;
import com.elnovio.tools.dictionary.data.xml.writer.AbstractFieldInfo;
import com.elnovio.tools.dictionary.data.xml.writer.ArrayInfo;
import com.elnovio.tools.dictionary.data.xml.writer.ColumnInfo;
import com.elnovio.tools.dictionary.data.xml.writer.DerivedColumnInfo;
import com.elnovio.tools.dictionary.data.xml.writer.ForeignkeyInfo;
import com.elnovio.tools.dictionary.data.xml.writer.MonetaryAmountColumnInfo;
import com.elnovio.tools.dictionary.data.xml.writer.TypekeyInfo;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuEnhancement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects and formats all data for use in generating the dictionary.
 * 
 */
public class DataForDictionary {
  // The product name (default to the standard way of retrieving it)
  private String _productName;
  
  // The product version
  private String _productVersion;

  // The list of all tables ordered by table name.
  protected List<EntityNodeBase> _allTablesSorted;

  // The data relating an ITyp back to its EntityNodeBase
  private Map<IEntityType, EntityNodeBase> _iTypeToObjectDataMap;

  // The data relating an EntityNode back to its Itype
  private Map<EntityNodeBase, IEntityType> _objectDataToITypeMap;

  // The list of all typelists ordered by the name
  protected List<TypelistNode> _allTypelistsSorted;
  // A map of key: lowercasename and value properly cased typelist name

  private Map<String, String> _typelistMap;

  // The set of columns not to show
  protected HashSet<String> excluded;

  /**
   * Loaded once in the constructor; answers typecode name and description lookups for each
   * language.
   */
  private TypeKeyLocalizationCache _lzs;
  /**
   * All locales, sorted by language code in the constructor, so callers get them in code order.
   */
  private GWLanguage[] _languages;

  public DataForDictionary() {
    super();
    _productName = Version.getAppName();
    _productVersion = Version.getAppVersion();
    _allTablesSorted = new ArrayList<EntityNodeBase>(); // Filled below
    _objectDataToITypeMap = new HashMap<EntityNodeBase, IEntityType>(); // Filled below
    _iTypeToObjectDataMap = new HashMap<IEntityType, EntityNodeBase>(); // Filled below
    // The set goes to loadAppSpecificTypes before the loop, so any types a subclass adds to it
    // there are also mapped and sorted.
    Set<IEntityType> allEntityTypes = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes();

    loadAppSpecificTypes(allEntityTypes);

    for (IEntityType type : allEntityTypes) {
      // The node is found by the type's relative name, and the same pair fills both maps, so
      // either side can be reached from the other.
      EntityNodeBase objectData = MetadataLoader.getInstance().getEntity(type.getRelativeName());
      _allTablesSorted.add(objectData);
      _objectDataToITypeMap.put(objectData, type);
      _iTypeToObjectDataMap.put(type, objectData);
    }

    // Sort the list of tables
    Collections.sort(_allTablesSorted, new TableComparator());

    // loading and sorting typelists
    _allTypelistsSorted = new ArrayList<TypelistNode>();
    // The order of the loader's names doesn't matter, since the list is sorted right after.
    for (String typelistName : MetadataLoader.getInstance().getTypelistNames()) {
      TypelistNode tl = MetadataLoader.getInstance().getTypelist(typelistName);
      _allTypelistsSorted.add(tl);
    }
    Collections.sort(_allTypelistsSorted, new TypelistComparator());
    // Must run after the typelists are loaded, because it builds its map from _allTypelistsSorted.
    createTypelistMap();

    // These lowercase names are matched against lowercased column names in getColumns, so a field
    // named BeanVersion is also hidden.
    excluded = new HashSet<String>();
    excluded.add("changed");
    excluded.add("changedfields");
    excluded.add("beanversion");

    _lzs = new TypeKeyLocalizationCache();
    _lzs.load();

    _languages = PLDependencies.getLanguages().getAllLocales();
    // Language codes are compared with String.compareTo, which is case-sensitive.
    Arrays.sort(_languages, new Comparator<GWLanguage>() {
      public int compare(GWLanguage o1, GWLanguage o2) {
        return o1.getCode().compareTo(o2.getCode());
      }
    });
  }

  protected String getProductName() {
    return _productName;
  }

  protected String getProductVersion() {
    return _productVersion;
  }

  // Hook for subclasses to add application specific entity types
  protected void loadAppSpecificTypes(Set<IEntityType> allEntityTypes) {
  }

  /**
   * Returns the field itself rather than a copy, so a caller's changes are seen by later reads.
   */
  public List<EntityNodeBase> getAllTablesSorted() {
    return _allTablesSorted;
  }

  public List<TypelistNode> getAllTypelistsSorted() {
    return _allTypelistsSorted;
  }

  /**
   * Get all of the subtypes of a table
   *
   * @param tableBase
   *          The table to compile a list for
   * @param onlyImmediate
   *          True for only the immediate children. False for all descendants
   * @return The list of table definitions that extend this one
   */
  public List<EntityNodeBase> compileTableSubtypes(final EntityNodeBase tableBase, final boolean onlyImmediate) {
    // Each subtype is mapped back to its node through _iTypeToObjectDataMap; a subtype not loaded
    // in the constructor adds null to the list.
    ArrayList<EntityNodeBase> subtypeInfo = new ArrayList<EntityNodeBase>();
    // tableBase must be a node loaded by the constructor; any other node gives a null baseType and
    // the subtype call below throws.
    IEntityType baseType = _objectDataToITypeMap.get(tableBase);
    List<IEntityType> allSubtypes;

    if (onlyImmediate == false) {
      allSubtypes = baseType.getAllSubtypes();
    } else {
      allSubtypes = baseType.getImmediateSubtypes();
    }

    for (IEntityType subtype : allSubtypes) {
      EntityNodeBase subtypeTable = _iTypeToObjectDataMap.get(subtype);
      subtypeInfo.add(subtypeTable);
    }

    return subtypeInfo;
  }

  public IEntityType getEntityType(EntityNodeBase tableBase) {
    // Resolves the type by name through the type system instead of the map, as "entity." followed
    // by the node's entity name.
    return (IEntityType) TypeSystem.getByFullNameIfValid("entity." + tableBase.getEntityName());
  }

  public IEntityTypeInternal getEntityTypeInternal(EntityNodeBase tableBase) {
    // Unlike getEntityType this goes through the constructor's map, so it only works for nodes
    // loaded there.
    return InternalMethods.asIEntityTypeInternal(_objectDataToITypeMap.get(tableBase));
  }

  public String getTableName(EntityNodeBase tableBase) {
    IEntityType entityType = getEntityType(tableBase);
    boolean isPersistent = InternalMethods.asIEntityTypeInternal(entityType).isPersistent();
    // Only persistent entities have a table; the rest give null.
    return isPersistent ? TableMetadata.getTableName(entityType) : null;
  }

  public String getTypelistName(String typelist) {
    // The keys are lowercase typelist names, so a typelist named FooType is found only as
    // "footype".
    return _typelistMap.get(typelist);
  }

  public GWLanguage[] getLanguages() {
    return _languages;
  }

  public Map<GWLanguage, String> getTypecodeLocalizationNames(String typelist, TypecodeNode typecode) {
    // Looks up by typelist name and the typecode's code, giving one name for each language in the
    // cache.
    return _lzs.getNames(typelist, typecode.getCode());
  }

  public Map<GWLanguage, String> getTypecodeLocalizationDescriptions(String typelist, TypecodeNode typecode) {
    return _lzs.getDescriptions(typelist, typecode.getCode());
  }

  /**
   * Columns follow the type info's property order; a property that matches no branch below adds
   * nothing.
   */
  public ArrayList<AbstractFieldInfo> getColumns(EntityNodeBase tableBase) {
    ArrayList<AbstractFieldInfo> columns = new ArrayList<AbstractFieldInfo>();
    IEntityTypeInternal type = getEntityTypeInternal(tableBase);

    for (IPropertyInfo propInfo : type.getTypeInfo().getProperties()) {
      if (!propInfo.isReadable()) {
        continue;
      }

      // fieldData is null when the node has no field of this name, such as for derived properties;
      // the property name is then used for the exclusion check.
      FieldNodeBase fieldData = tableBase.getField(propInfo.getName());
      String columnName = fieldData != null ? fieldData.getName().toLowerCase()
        : propInfo.getName().toLowerCase();
      if (excluded.contains(columnName)) {
        continue;
      }

      // Properties that are not entity properties become derived columns when the IPropertyInfo
      // overload finds them owned by this type, by an enhancement of it, or by one of its entity
      // interfaces.
      if (propInfo instanceof IEntityPropertyInfo == false) {
        if (isOnEntityOrOnBase(type, propInfo)) {
          columns.add(new DerivedColumnInfo(fieldData, propInfo, type));
        }
      } else {
        // Monetary amounts are tested before the column test, so they are reported only as
        // MonetaryAmountColumnInfo.
        if (propInfo instanceof IMonetaryAmountPropertyInfo) {
          if (isOnEntityOrOnBase(type, propInfo)) {
            columns.add(new MonetaryAmountColumnInfo(fieldData, (IMonetaryAmountPropertyInfo) propInfo, type));
          }
        } else if (InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo)propInfo).isColumn()) {
          // This overload checks ownership through the field node and is false when fieldData is
          // null.
          if (isOnEntityOrOnBase(type, fieldData)) {
            columns.add(new ColumnInfo(fieldData, propInfo, type));
          }
        } else if (InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo)propInfo).isLink()) {
          // A link property's field node is cast to ILinkNode to build the ForeignkeyInfo.
          ILinkNode fk = (ILinkNode) fieldData;
          if (isOnEntityOrOnBase(type, fk)) {
            columns.add(new ForeignkeyInfo(fk, propInfo, type));
          }
        } else if (InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo)propInfo).isArray()) {
          IArrayNode arrayData = (IArrayNode) fieldData;
          IArrayPropInfoInternal api = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) propInfo).asArray();
          // Skips edge foreign key arrays, arrays owned by another type, and one-to-one arrays; a
          // null arrayData fails the ownership test first, so isOneToOneArray is not reached.
          if (api.isEdgeFKArray() || !isOnEntityOrOnBase(type, arrayData) || arrayData.isOneToOneArray()) {
            continue;
          }
          columns.add(new ArrayInfo(arrayData, propInfo, type));
        }
        else if (InternalMethods.asIQueryablePropertyInfoInternal((IEntityPropertyInfo) propInfo).isTypekey()) {
          if (isOnEntityOrOnBase(type, fieldData)) {
            columns.add(new TypekeyInfo(fieldData, propInfo, type, _typelistMap));
          }
        }
      }
    }

    return columns;
  }

  public Map<String, List<String>> getUniqueKeys(EntityNodeBase tableBase) {
    // Non-persistent entities and entities with no unique index of their own both return the
    // immutable empty map, so callers must not add to it.
    if (!tableBase.isPersistent()) {
      return Collections.emptyMap();
    }
    EntityNodeBase superType = tableBase.getSuperEntity();
    Iterable<? extends IndexNode> indices = tableBase.getIndexes();
    List<IndexNode> indexesToDisplay = new ArrayList<IndexNode>();
    for (IndexNode index : indices) {
      // An index is kept only when the direct supertype's list does not hold the same object, so
      // an inherited index is shown only on the entity that declares it.
      if (index.isUnique() && superTypeDoesNotContainIndex(superType, index)) {
        indexesToDisplay.add(index);
      }
    }

    if (indexesToDisplay.isEmpty()) {
      return Collections.emptyMap();
    } else {
      // A HashMap, so key order in the result is not the order in which the indexes were declared.
      Map<String, List<String>> indexData = new HashMap<String, List<String>>();
      for (IndexNode index : indexesToDisplay) {
        List<String> columns = new ArrayList<String>();
        for (int j = 0; j < index.getColumns().size(); j++) {
          // Each column is cast to IndexColNode to read its name; the list keeps the index's
          // column order.
          columns.add(((IndexColNode) index.getColumns().get(j)).getName());
        }
        indexData.put(index.getName(), columns);
      }
      return indexData;
    }
  }

  /**
   * Whether the field's property is owned by the given type itself.
   */
  private boolean isOnEntityOrOnBase(IEntityType type, IFieldNode fieldData) {
    // A property with no field node never counts as owned by the type.
    if (fieldData == null) {
      return false;
    }
    // Finds the property by the field's name, then compares its owner to the given type by
    // identity.
    IQueryablePropertyInfo property = type.getTypeInfo_Entity().getProperty(fieldData.getName());
    IEntityType ownerType = property.getOwnersType_Entity();
    return ownerType == type;
  }

  private boolean isOnEntityOrOnBase(IEntityTypeInternal type, IPropertyInfo propInfo) {
    IType intrinsicType = propInfo.getOwnersType();
    // Properties that are not scriptable are never shown.
    if(!propInfo.isScriptable()){
      return false;
    }
    if (intrinsicType instanceof IEntityType && ((IEntityType) intrinsicType).equals(type)) {
      return true;
    } else if (intrinsicType instanceof IGosuEnhancement && ((IGosuEnhancement) intrinsicType).getEnhancedType().equals(type)) {
      return true;
    } else {
      // Otherwise the property counts only when its owner is one of this type's interfaces and
      // that interface is itself an entity type.
      IType[] ifaces = type.getInterfaces();
      for (IType iface : ifaces) {
        if (iface.equals(intrinsicType)) {
          if (iface instanceof IEntityType) return true;
        }
      }
      return false;
    }
  }

  private void createTypelistMap() {
    _typelistMap = new HashMap<String, String>();
    for (TypelistNode typelist : _allTypelistsSorted) {
      // Keys are lowercased for case-insensitive lookup; two typelists whose names differ only in
      // case share one key, and the later one in sorted order wins.
      _typelistMap.put(typelist.getName().toLowerCase(), typelist.getName());
    }
  }

  private boolean superTypeDoesNotContainIndex(EntityNodeBase superType, IndexNode index) {
    if (superType != null) {
      Iterable<? extends IndexNode> indexes = superType.getIndexes();
      for (IndexNode indexData : indexes) {
        // Compared by identity, so only the same index object in the supertype counts as
        // inherited.
        if (indexData == index) {
          return false;
        }
      }
      return true;
    } else {
      // An entity with no supertype owns all its unique indexes.
      return true;
    }
  }

  /**
   * Used to sort table information
   */
  static class TableComparator implements Comparator<EntityNodeBase> {

    public TableComparator() {
    }

    public int compare(EntityNodeBase t1, EntityNodeBase t2) {
      // Case-insensitive, so "address" sorts before "Bank" even though plain compareTo puts 'B'
      // before 'a'.
      return t1.getEntityName().compareToIgnoreCase(t2.getEntityName());
    }
  }

  /**
   * Used to sort typelist information
   */
  static class TypelistComparator implements Comparator<TypelistNode> {

    public TypelistComparator() {
    }

    public int compare(TypelistNode t1, TypelistNode t2) {
      // The same case-insensitive order, applied to typelist names.
      return t1.getName().compareToIgnoreCase(t2.getName());
    }
  }
}
