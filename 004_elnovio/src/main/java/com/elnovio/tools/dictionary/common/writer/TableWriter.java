/*
 * Builds one HTML data-dictionary page for an entity and writes it to a file. writeTable drives
 * the page in order: title, attributes, events, reference boxes, a subtype index, then Fields,
 * Arrays, Dependent Fields, Unique Keys and one full section per subtype. Column rows are picked
 * from the entity type's properties, tagged with a kind code (0 column, 1 array, 2 link, 3
 * typekey, 5 virtual) and passed to writeColumn, which lets each kind through only in certain
 * modes. One list of element ids is shared through every row-writing call and read last to build
 * the show/hide-all script.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.CarbonEntityTypeLoader;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.DependentFieldsNode;
import com.elnovio.commons.metadata.schema.dm2.DependentKeyNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.IncludeNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.tools.dictionary.common.TableRef;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.util.FileUtil;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuEnhancement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableWriter extends AbstractElementWriter {
  /**
   * Used as a set of attribute names: each key is added once in the static block below with a null
   * value, so only key membership can carry meaning.
   */
  protected static Map<String, String> _excludedColumnAttributes = new HashMap<String, String>();

  /**
   * Modes filter rows in writeColumn: ALL_MODE lets every kind through, ARRAYS_ONLY_MODE only
   * arrays and array-typed virtual properties, and EXCLUDE_ARRAYS_MODE everything else.
   */
  static final int ALL_MODE = 1;
  private static final int ARRAYS_ONLY_MODE = 2, EXCLUDE_ARRAYS_MODE = 3;

  /**
   * Read only when a typekey row is written; it is passed unchanged to the typekey writer.
   */
  private Map _typelistMap;

  /**
   * One writer per row kind; all five are created by initWriters from the constructor, so none is
   * null once construction ends.
   */
  ArrayWriter _arrayWriter;
  ColumnWriter _columnWriter;
  ForeignkeyWriter _foreignkeyWriter;
  TypekeyWriter _typekeyWriter;
  VirtualLinkWriter _virtualLinkWriter;
  /**
   * Attribute keys named here are left out of the entity's attribute list; it starts empty, and
   * compileAttributeList only checks for a key, so values do not matter.
   */
  Map _excludedAttributes;
  
  /**
   * Two lookups between entity nodes and their types; nodes are resolved to types through the
   * second one in getITypeByObjectData.
   */
  Map<IEntityType, EntityNodeBase> _iTypeToObjectDataMap;
  Map<EntityNodeBase, IEntityType> _objectDataToITypeMap;

  /**
   * When true, writeColumns drops any property that is not loadable, is virtual, or has no
   * database column.
   */
  boolean _isConversion;

  static {
    _excludedColumnAttributes.put("noimport", null);
    _excludedColumnAttributes.put("lazload", null);

  }

  /**
   * The maps are kept by reference, not copied, so later changes by the caller show up here;
   * initWriters runs last, after every field is set.
   */
  public TableWriter(Map typelistMap, Map<IEntityType, EntityNodeBase> iTypeToObjectDataMap,
      Map<EntityNodeBase, IEntityType> objectDataToITypeMap, boolean isConversion) {
    _iTypeToObjectDataMap = iTypeToObjectDataMap;
    _objectDataToITypeMap = objectDataToITypeMap;
    _excludedAttributes = new HashMap();
    _typelistMap = typelistMap;
    _isConversion = isConversion;
    initWriters();
  }

  /**
   * Writes the whole page for tableDef into file; the order of calls is the order on the page. The
   * three TableRef arrays fill the reference boxes, excludedColumns is passed to each row writer
   * of the main entity, and subtypeInfo drives both the subtype index and the per-subtype
   * sections. A FileNotFoundException is printed and swallowed, so the caller gets no error.
   */
  public void writeTable(EntityNodeBase tableDef, File file,
      TableRef[] concreteFKRefList, TableRef[] virtualFKRefList,
      TableRef[] arrayRefList, Set excludedColumns,
      EntityNodeBase[] subtypeInfo) {
    PrintWriter pw = null;
    try {
      // The catch below handles FileNotFoundException; the method then returns normally with
      // nothing written.
      pw = new PrintWriter(FileUtil.getFileWriter(file));

      writeHeader(tableDef.getEntityName(), pw, "dictionary.css");
      writeTitleBox(tableDef, pw);
      writeAttributesBox(tableDef, pw);
      writeEvents(tableDef, pw);

      // The three boxes alternate the odd and even classes so neighbouring boxes are styled
      // differently.
      writeRefBox(pw, "Concrete FK references: ", "refbox biglist odd",
          concreteFKRefList);
      writeRefBox(pw, "Virtual FK references: ", "refbox biglist even",
          virtualFKRefList);
      writeRefBox(pw, "Array references: ", "refbox biglist odd",
          arrayRefList);
      
      //Use this for the id - it's added to in each call to writeColumn
      pw.println("<span class=\"showhidelink\"><a id=\"showAllElements\" href=\"#\" onClick=\"return showAllUIDetails()\">Show user interface details on all fields</a></span>\n");
      pw.println("<br>");

      // The subtype index is written before the table-of-contents placeholder and the field
      // sections; its links point to anchors that writeSubtype writes further down the same page.
      writeSubtypeBox(pw, subtypeInfo, tableDef);
      
      writeTOCPlaceholder(pw);
      
      // Shared by every row-writing call below, including the subtype sections, and read by
      // writeRefItemJavascript.
      ArrayList<String> refItemLinks = new ArrayList<String>();
      
      writeSubsectionBox("Fields", pw);
      // EXCLUDE_ARRAYS_MODE keeps arrays out of Fields so that each array appears once, in the
      // Arrays section written next.
      writeColumns(tableDef, pw, excludedColumns, EXCLUDE_ARRAYS_MODE, refItemLinks);
      
      writeArrayColumns(tableDef, pw, excludedColumns, refItemLinks);

      writeDependentKeyColumns(tableDef, pw, excludedColumns, refItemLinks);

      writeUniqueKeyInfo(tableDef, pw);

      writeSubtypes(pw, subtypeInfo, refItemLinks);

      // Must come after every call that writes rows, including writeSubtypes, because the script
      // lists only the ids collected so far.
      writeRefItemJavascript(pw, refItemLinks);
      writeFooter(pw);
      // flush and close here; the finally block closes again, which a closed PrintWriter ignores,
      // so the file is also closed if a runtime exception escapes.
      pw.flush();
      pw.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (pw != null) {
        pw.close();
      }
    }
  }

  private void writeEvents(EntityNodeBase tableDef, PrintWriter pw) {
    // The type comes from the node-to-type map, so the node must have an entry there; a missing
    // one gives null.
    IEntityTypeInternal type = getITypeByObjectData(tableDef);
    writeEventsFromType(type, pw);
  }

  @SuppressWarnings({"unchecked"})
  void writeEventsFromType(IEntityTypeInternal type, PrintWriter pw) {
    List<? extends IEventInfo> events = type.getTypeInfo().getEvents();
    if (events.size() > 0) {
      pw.print("<b>Messaging Events:</b> The application will generate these events for this entity:<ul>");
      for (IEventInfo event : events) {
        pw.print("<li>" + event.getName() + "</li>");
      }
      pw.print("</ul>");
      pw.print("<i>Integration programmers can write Event Fired rules to perform actions on these events. Refer\n to the <b>Integration Guide</b> for the complete list of events for all entities. Remember to\n configure a new or existing messaging destination in Studio to listen for desired events. </i>");
    }
  }

  /**
   * Emits showAllUIDetails and hideAllUIDetails; each calls a per-element function for every
   * collected id, then swaps the text and onclick handler of the showAllElements link so the same
   * link toggles back.
   */
  private void writeRefItemJavascript(PrintWriter pw, List<String> refItemLinks) {
    pw.println("<script language=\"JavaScript\">\n" +
            "function showAllUIDetails() {");
    for (String refItemLink : refItemLinks) {
        // For an id "abc" this writes showUIDetails('UITable_abc', 'showhideUI_abc'); the two
        // prefixes must match the element ids the row writers give each row.
        pw.println("showUIDetails('UITable_" + refItemLink + "', 'showhideUI_" + refItemLink + "');");
    }
    pw.println(
            "var link = document.getElementById('showAllElements');\n" +
          "  link.innerHTML = 'Hide user interface details on all fields';\n" +
          "  link.onclick = hideAllUIDetails;\n" +
          "  return false;\n" +
          "}");
    pw.println("function hideAllUIDetails() {");
    for (String refItemLink : refItemLinks) {
        pw.println("hideUIDetails('UITable_" + refItemLink + "', 'showhideUI_" + refItemLink + "');");
    }
    pw.println(
            "var link = document.getElementById('showAllElements');\n" +
          "  link.innerHTML = 'Show user interface details on all fields';\n" +
          "  link.onclick = showAllUIDetails;\n" +
          "  return false;\n" +
          "}\n" +
          "</script>\n");
  }

  /**
   * Gathers a ColumnInfo for each qualifying property of the node's type, sorts them by
   * ColumnInfo's own ordering, and writes each through writeColumn, which applies the mode filter.
   * A property is kept only if it is readable and owned by this type or one of its delegates, so a
   * subtype page does not repeat fields owned by its supertype.
   */
  void writeColumns(EntityNodeBase tableBase, PrintWriter pw, Set excludedColumns, int mode, List refItemList) {
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    IEntityTypeInternal type = getITypeByObjectData(tableBase);
    
    for (IPropertyInfo propInfo : getPropertiesForEntity(type)) {
      // May be null when the property has no field node of that name; the ownership checks below
      // return false for a null node.
      FieldNodeBase fieldData = tableBase.getField(propInfo.getName());
      // Short-circuit order matters: in conversion mode isColumnInDb is reached only after the
      // loadable and virtual checks have passed.
      if (!propInfo.isReadable() || (_isConversion && (!ColumnInfo.isLoadable(type, propInfo, fieldData) || ColumnInfo.isVirtual(type, propInfo) || !fieldData.isColumnInDb())))
        continue;
      // The tests run in the order column, link, array, typekey, and the first match sets the
      // kind; an entity property matching none of them is dropped.
      if (propInfo instanceof IEntityPropertyInfo) {
        if (((IEntityPropertyInfo) propInfo).isColumn()) {
          
          if (isOnEntityOrOnBase(type, fieldData)) {
            columns.add(new ColumnInfo(fieldData, 0, type, propInfo));
          }
          
        } else if (((IEntityPropertyInfo) propInfo).isLink()) {
          // A link property is expected to have an ILinkNode field; a null node passes the cast
          // and is then rejected by isOnEntityOrOnBase.
          ILinkNode fk = (ILinkNode) fieldData;

          if (isOnEntityOrOnBase(type, fk)) {
            columns.add(new ColumnInfo(fk, 2, type, propInfo));
          }
          
        } else if (((IEntityPropertyInfo) propInfo).isArray()) {
          IArrayNode arrayData = (IArrayNode) fieldData;
          IArrayPropInfoInternal api = ((IEntityPropertyInfo) propInfo).asArray();
            // Edge-FK arrays are skipped before the ownership check, so they never get a row.
            if (api.isEdgeFKArray())
                continue; //EdgeFK arrays are not listed
           
          // One-to-one arrays are left out as well; only plain arrays become kind 1.
          if (isOnEntityOrOnBase(type, arrayData) && (!arrayData.isOneToOneArray())) {
              
            columns.add(new ColumnInfo(arrayData, 1, type, propInfo));
          }          
        } else if (((IEntityPropertyInfo) propInfo).isTypekey()) {
          if (isOnEntityOrOnBase(type, fieldData)) {
            columns.add(new ColumnInfo(fieldData, 3, type, propInfo));
          }          
        }         
      } else { // ### the property defines a virtual field
        // This call uses the IPropertyInfo overload, which checks scriptability and the owner type
        // instead of a field node.
        if (isOnEntityOrOnBase(type, propInfo)) {
          columns.add(new ColumnInfo(null, 5, type, propInfo));
        }        
      }
    }
    if (!columns.isEmpty()) {
      // Sorting before writing makes the row order independent of the order the type system
      // returns properties.
      Collections.sort(columns);
      for (ColumnInfo column : columns) {
        writeColumn(column, pw, excludedColumns, mode, refItemList);
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  private List<? extends IPropertyInfo> getPropertiesForEntity(
      IEntityTypeInternal type) {
    // Goes through IEntityType to read the type info; the result includes every property the type
    // reports, which writeColumns and hasArrays then filter.
    return ((IEntityType) type).getTypeInfo().getProperties();
  }

  /**
   * Returns the topmost supertype of the given type.
   *
   * @return the root supertype, or null if the type is null
   */
  public static IType getSuperTypeRecursive(IType type) {
    // For C extends B extends A, the calls go C to B to A; A has no supertype, so A is returned.
    if (type == null) {
      return null;
    } else if (type.getSupertype() == null) {
      return type;
    } else {
      return getSuperTypeRecursive(type.getSupertype());
    }
  }
  
  private IEntityTypeInternal getITypeByObjectData(EntityNodeBase tableBase) {
    return (IEntityTypeInternal) _objectDataToITypeMap.get(tableBase);
  }
  
  /**
   * Looks up the property by the field node's name and accepts it when that property's owner is
   * exactly this type or one of its delegate types. Owner equality uses ==, so the same type must
   * come back as the same object. The name must resolve to a property; a null node is rejected
   * first.
   */
  private boolean isOnEntityOrOnBase(IEntityType type, IFieldNode fieldData) {
    if (fieldData == null) {
      return false;
    }
    IEntityPropertyInfo property = (IEntityPropertyInfo) type.getTypeInfo().getProperty(fieldData.getName());
    IEntityType ownerType = property.getOwnersType();
    return ownerType == type
    || isDelegate(type, ownerType);
  }

  /**
   * Only IEntityTypeInternal exposes delegate types; for any other type this returns false.
   */
  private boolean isDelegate(IEntityType type , IEntityType ownerType) {
    if (type instanceof IEntityTypeInternal) {
      return ((IEntityTypeInternal)type).getDelegateTypes().contains(ownerType);
    }
    return false;
  }
  
  /**
   * Used for properties without a field node. A non-scriptable property is always rejected. It is
   * accepted when its owner equals this type or is an enhancement of this type, and otherwise only
   * when the owner is one of the type's interfaces that is itself an entity type.
   */
  private boolean isOnEntityOrOnBase(IEntityTypeInternal type, IPropertyInfo propInfo) {
    IType intrinsicType = propInfo.getOwnersType();

    if (!propInfo.isScriptable())
      return false;

    if (!intrinsicType.equals(type) && 
        !(intrinsicType instanceof IGosuEnhancement && 
        ((IGosuEnhancement) intrinsicType).getEnhancedType().equals(type))) {
      List<? extends IType> ifaces = Arrays.asList(type.getInterfaces());
      for (IType iface : ifaces) {
        if (iface.equals(intrinsicType) && iface instanceof IEntityType) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Routes one row to the writer for its kind, if the mode allows it. Kinds 0, 2 and 3 pass in
   * ALL_MODE and EXCLUDE_ARRAYS_MODE, kind 1 in ALL_MODE and ARRAYS_ONLY_MODE, and kind 5 in
   * ALL_MODE or whichever of the other two matches its array-ness. Any other kind code writes
   * nothing.
   */
  void writeColumn(ColumnInfo column, PrintWriter pw, Set excludedColumns, int mode, List refItemLinks) {
    IPropertyInfo propertyInfo = column.getPropertyInfo();
    if (column.getType() == 0) {
      if (mode == ALL_MODE || mode == EXCLUDE_ARRAYS_MODE) {
        // Stays false unless the property info is an IColumnPropInfoInternal that reports
        // localization.
        boolean isLocalizedStorage = false;
        if (propertyInfo instanceof IColumnPropInfoInternal) {
          IColumnPropInfoInternal colInfo = (IColumnPropInfoInternal) propertyInfo;
          isLocalizedStorage = colInfo.hasLocalization();
        }
        _columnWriter.writeColumn((IColumnNode) column.getColumn(), pw, excludedColumns, column.isExtension(), column.getTableClass(), refItemLinks, isLocalizedStorage);
      }
    } else if (column.getType() == 1) {
      if ((mode == ALL_MODE || mode == ARRAYS_ONLY_MODE)
          && (column.getColumn() instanceof IArrayNode)) {
        _arrayWriter.writeColumn((IArrayNode) column.getColumn(), pw,
            excludedColumns, column.isExtension(), column.getTableClass(), refItemLinks);
      }
    } else if (column.getType() == 2) {
      if (mode == ALL_MODE || mode == EXCLUDE_ARRAYS_MODE) {
        _foreignkeyWriter.writeColumn((ILinkNode) column.getColumn(), pw,
            excludedColumns, column.isExtension(), column.getTableClass(), refItemLinks);
      }
    } else if (column.getType() == 3) {
      if (mode == ALL_MODE || mode == EXCLUDE_ARRAYS_MODE) {
        _typekeyWriter.writeColumn((ITypekeyNode) column.getColumn(), pw, excludedColumns,
            column.isExtension(), _typelistMap, column.getTableClass(), refItemLinks);
      }
    } else if (column.getType() == 5) {
      // Example: a virtual property of array type is skipped during the Fields pass
      // (EXCLUDE_ARRAYS_MODE) and written during the Arrays pass (ARRAYS_ONLY_MODE), so it appears
      // once.
      if (mode == ALL_MODE
          || (
              (mode == ARRAYS_ONLY_MODE) && //virtual array shows up in ARRAYS_ONLY_MODE 
              propertyInfo.getFeatureType().isArray() 
             )
          || (
              (mode == EXCLUDE_ARRAYS_MODE) && //non-array virtual link shows up in EXCLUDE_ARRAYS_MODE 
              (!propertyInfo.getFeatureType().isArray())
             )
          ) {
        _virtualLinkWriter.writeColumn(propertyInfo, pw, excludedColumns,
            column.isExtension(), column.getTableClass(), refItemLinks);
      }
    }
  }

  /**
   * Builds the parenthesised subtitle. A persistent entity with table T and delegates A and B gets
   * "(T) (delegates to A, B)", with A and B as type links. A non-persistent entity with no table
   * name gets "(Virtual)".
   */
  private void writeTitleBox(EntityNodeBase tableBase, PrintWriter pw) {
    String tableName = getTableName(tableBase);
    String nameDesc = tableName == null ? null : ("(" + tableName + ")");
    if(!tableBase.isPersistent()) {
      nameDesc = nameDesc == null ? "(Virtual)" : nameDesc + " (Virtual)";
    }
    
    Collection<? extends DelegateNode> delegates = tableBase.getDeclaredDelegates();
    if (delegates != null && delegates.size() > 0) {
      nameDesc += " (delegates to ";
      List<String> delegateLinks = new ArrayList<String>();
      for (DelegateNode delegate : delegates) {
        delegateLinks.add(DictionaryWriterUtil.buildTypeLink(delegate.getEntityName(),""));
      }
      nameDesc += CollectionUtil.join(delegateLinks, ", ");
      nameDesc += ")";
    }
    
    String desc = tableBase.getDescription();
    // A staging warning is appended after the description, in the same description text.
    if (tableBase.isOverwrittenInStagingTable()) {
      desc += "<br><span class=\"warning\">This entity is overwritten by the application during staging.</span>";
    }

    writeTitleBox(tableBase.getEntityName(), nameDesc, desc, pw);
  }

  /**
   * Resolves the entity type by its full name (the entity prefix plus the node's entity name) and
   * asks TableMetadata for the table name; non-persistent entities return null.
   */
  public static String getTableName(EntityNodeBase tableBase) {
    IEntityType entityType = (IEntityType) TypeSystem.getByFullNameIfValid(CarbonEntityTypeLoader.ENTITY_PREFIX + tableBase.getEntityName());
    if (entityType.isPersistent()) {
      return TableMetadata.getTableName(entityType);
    }
    return null;
  }

  /**
   * Writes the entity's Java class name and the comma-separated attribute list in two nested boxes
   * inside one attribute box.
   */
  private void writeAttributesBox(EntityNodeBase tableDef, PrintWriter pw) {
    pw.println("<div class=\"attrbox\">");

    // Class name
    pw.println("<div class=\"entitybox\">");
    pw.println("<span class=\"attrtitle\">Entity: </span>");
    pw.println("<span class=\"attrtext\">" + tableDef.getJavaClassName() + "</span>");
    pw.println("</div>");
    
    // Attribute list
    pw.println("<div class=\"attributesbox\">");
    pw.println("<span class=\"attrtitle\">Attributes: </span>");
    String attList = compileAttributeList(tableDef);
    pw.println("<span class=\"attrtext\">" + attList + "</span>");
    pw.println("</div>");

    pw.println("</div>");
  }

  /**
   * Each attribute is added, with its glossary link, when its condition holds and its lowercase
   * key is not in _excludedAttributes. Versionable, Editable and Temporary are only checked for
   * persistent entities. Sourceable uses the same keyable test as Keyed, so the two appear
   * together unless one is excluded. Supertype and Final test opposite values of isFinal, so at
   * most one of them is added.
   */
  String compileAttributeList(EntityNodeBase tableBase) {
    // Build the data
    ArrayList<String> attList = new ArrayList<String>();

    if (tableBase.isPersistent()) {
      if (tableBase.getEntityType().isVersionable()
          && !_excludedAttributes.containsKey("versionable")) {
        attList.add("Versionable" + DictionaryWriterUtil.getGlossaryLink(
                "Versionable",
                "Has a version number that increases every time the entity is changed. This allows the cache to identify when entities have been updated."));
      }

      if (tableBase.getEntityType().isEditable()
          && !_excludedAttributes.containsKey("editable")) {
        attList.add("Editable"
            + DictionaryWriterUtil
                .getGlossaryLink(
                    "Editable",
                    "The related database table contains rows that are editable by application users based on roles and permissions. An Editable table manages additional fields that represent an audit trail of an entity in the table (for example, who created it and when, who last edited it and when)."));
      }

      if (tableBase.isTemporary() && !_excludedAttributes.containsKey("temporary")) {
        attList.add("Temporary" + DictionaryWriterUtil.getGlossaryLink("Temporary", 
            "A temporary entity created as part of an upgrade or staging table loading. The entity is deleted after the operation is complete."));
      }
    }

    if (tableBase.isExportable()
        && !_excludedAttributes.containsKey("exportable")) {
      attList.add("Exportable" + DictionaryWriterUtil
          .getGlossaryLink("Exportable",
              "The entity is available to the SOAP APIs."));
    }

    if (tableBase.isExtendable()
        && !_excludedAttributes.containsKey("extendable")) {
      attList.add("Extendable"
          + DictionaryWriterUtil
              .getGlossaryLink("Extendable",
                  "Can be extended with additional custom fields added to it."));
    }

    if (tableBase.getEntityType().isKeyable()
        && !_excludedAttributes.containsKey("keyed")) {
      attList.add("Keyed"
          + DictionaryWriterUtil.getGlossaryLink("Keyed",
              "Has a related database table that has a primary key. Each row in a Keyed table has an integer primary key named ID. IDs are managed internally by the application, and the system ensures that no two rows in a keyed table have the same ID. In addition to the internal key, an external primary key can be associated with each row in a table."));
    }

    if (!tableBase.isFinal() 
        && !_excludedAttributes.containsKey("supertype")) {
      attList.add("Supertype"
          + DictionaryWriterUtil.getGlossaryLink("Supertype",
          "A single table that represents multiple types of entities, called subtypes. Each subtype shares application logic and a majority of their fields. Each subtype may also define fields that are particular to it."));
    }

    if (tableBase.getEntityType().isKeyable()
        && !_excludedAttributes.containsKey("sourceable")) {
      attList.add("Sourceable"
          + DictionaryWriterUtil.getGlossaryLink("Sourceable",
          "Contains entities that are linked to an external source. Each row in a Sourceable entity\\'s table has additional fields to identify the external system and store the ID of the Sourceable entity in the external system."));
    }

    if (tableBase.isAbstract()
        && !_excludedAttributes.containsKey("abstract")) {
      attList.add("Abstract"
          + DictionaryWriterUtil
              .getGlossaryLink("Abstract",
                  "The entity is a supertype, but all instances of it must be one of its subtypes. That is, you cannot instantiate the supertype entity itself. An abstract entity is appropriate when the supertype serves only to collect logic or common fields, but does not make sense to exist on its own."));
    }

    if (tableBase.isFinal()
        && !_excludedAttributes.containsKey("final")) {
      attList.add("Final"
          + DictionaryWriterUtil.getGlossaryLink("Final",
              "The entity cannot be subtyped."));
    }

    if (tableBase.isLoadable()
        && !_excludedAttributes.containsKey("loadable")) {
      attList.add("Loadable"
          + DictionaryWriterUtil.getGlossaryLink("Loadable",
              "Can be loaded via the staging tables."));
    }

    if (tableBase.isOverwrittenInStagingTable()
        && !_excludedAttributes.containsKey("overwritten on load")) {
      attList.add("overwritten on load"
          + DictionaryWriterUtil
              .getGlossaryLink("overwritten on load",
                  "If also loadable, this attribute indicates the corresponding staging table contains a mapping that maps to this entity. When the system loads new data from the staging tables, the loader will overwrite any data you have supplied. As a result, you should not populate data into this entity."));
    }

    // Natural String order is case-sensitive, so ["Keyed", "Final", "overwritten on load"] sorts
    // to ["Final", "Keyed", "overwritten on load"]: the lowercase label always comes after the
    // capitalised ones.
    Collections.sort(attList);

    // Format the data
    String textList = "";
    // Joins with ", " and adds no separator after the last item; an empty list gives an empty
    // string.
    for (Iterator it = attList.iterator(); it.hasNext();) {
      String flag = (String) it.next();
      textList += flag;
      if (it.hasNext()) {
        textList += ", ";
      }
    }

    return textList;
  }

  /**
   * Writes the subtype index table only when the array is non-empty. Rows start from entries whose
   * super entity is baseClass itself, compared by identity, and go deeper through
   * writeSubtypeInTable; an entry whose chain of super entities does not reach baseClass through
   * the array gets no row.
   */
  private static void writeSubtypeBox(PrintWriter pw, EntityNodeBase[] info,
      EntityNodeBase baseClass) {
    if (info.length > 0) {
      pw.println("<a name=subtypes></a>");
      pw.println("<br/>");
      pw.println("<span class=\"filtertitle\">Subtypes</span>");
      pw
          .println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Code</td>");
      pw.println("<td>Name</td>");
      pw.println("</tr>");

      for (EntityNodeBase objectData : info) {
        if (objectData.getSuperEntity() == baseClass) {
          writeSubtypeInTable(pw, objectData, 0, info);
        }
      }

      pw.println("</table>");
    }
  }

  /**
   * Each level adds 2 to indent, and each unit prints one &nbsp;, so a grandchild of the base gets
   * 4. Only entries in the array are visited, and recursion ends as long as super-entity links
   * form no cycle.
   */
  private static void writeSubtypeInTable(PrintWriter pw, EntityNodeBase objectData,
      int indent, EntityNodeBase[] subtypes) {
    pw.println("<tr>");
    pw.println("<td>");
    for (int i = 0; i < indent; i++) {
      pw.println("&nbsp;");
    }
    pw.println(objectData.getEntityName() + "</td>");

    // Links to the anchor that writeSubtype writes for the same entity name later on the page.
    pw.println("<td><A HREF=\"#" + objectData.getEntityName()
        + "\" TARGET=\"tableFrame\">" + objectData.getEntityName() + "</A></td>");

    pw.println("</tr>");

    for (EntityNodeBase subtype : subtypes) {
      if (subtype.getSuperEntity() == objectData) {
        writeSubtypeInTable(pw, subtype, indent + 2, subtypes);
      }
    }
  }

  /**
   * Every entry gets a full section, in array order rather than tree order; an empty array writes
   * nothing, not even the heading.
   */
  private void writeSubtypes(PrintWriter pw, EntityNodeBase[] info, List refItemLinks) {
    if (info.length <= 0) {
      return;
    }

    writeSubsectionBox("Subtypes", pw);
    
    for (EntityNodeBase objectData : info) {
      pw.println("<div class='subtypebox'>");
      writeSubtype(pw, objectData, refItemLinks);
      pw.println("</div>");
    }
  }

  /**
   * Writes one subtype's section: an anchor, a title with links to its super entity and its
   * delegates, only the Abstract and Final flags, then its own fields, dependent fields and unique
   * keys. The rows use ALL_MODE and a fresh empty excluded set, so the main page's excludedColumns
   * does not apply here and arrays appear among the fields.
   */
  private void writeSubtype(PrintWriter pw, EntityNodeBase table, List refItemLinks) {
    pw.println("<a name=" + table.getEntityName() + "></a>");

    String entityNamePlusInfo = table.getEntityName();
    if (table.getSuperEntity() != null) {
      String superName = table.getSuperEntity().getEntityName();
      entityNamePlusInfo = entityNamePlusInfo + " <span class='supername'>(subtype of "
           + DictionaryWriterUtil.buildTypeLink(superName,"") + ")</span>";
    }
    Collection<? extends DelegateNode> delegates = table.getDeclaredDelegates();
    if (delegates != null && delegates.size() > 0) {
      entityNamePlusInfo += "<span class='supername'> (delegates to ";
      List<String> delegateLinks = new ArrayList<String>();
      for (DelegateNode delegate : delegates) {
        delegateLinks.add(DictionaryWriterUtil.buildTypeLink(delegate.getEntityName(),""));
      }
      entityNamePlusInfo += CollectionUtil.join(delegateLinks, ", ");
      entityNamePlusInfo += ")</span>";
    }

    List<String> attributes = new ArrayList<String>();
    if (table.isAbstract()) {
      attributes.add("Abstract"
          + DictionaryWriterUtil
              .getGlossaryLink("Abstract",
                  "The entity is a supertype, but all instances of it must be one of its subtypes. That is, you cannot instantiate the supertype entity itself. An abstract entity is appropriate when the supertype serves only to collect logic or common fields, but does not make sense to exist on its own."));
    }
    if (table.isFinal()) {
      attributes.add("Final"
          + DictionaryWriterUtil.getGlossaryLink("Final", "This entity can not be subtyped."));
    }
    writeTitleBox(entityNamePlusInfo, table.getDescription(), pw, "filtertitle", attributes);

      // Because of the ownership check in writeColumns, only fields owned by this subtype or its
      // delegates are listed; inherited fields stay in the supertype's sections.
      writeColumns(table, pw, new HashSet(), ALL_MODE, refItemLinks);

      writeDependentKeyColumns(table, pw, new HashSet(), refItemLinks);

      writeUniqueKeyInfo(table, pw);
      // A subtype that declares no fields gets an empty description paragraph after its title.
      if (table.getDeclaredFields().size() == 0) {
          pw.println("<p class=\"desc\"></p>");
      }
  }

  /**
   * The Arrays heading is written only when hasArrays finds something; the rows are then chosen by
   * writeColumns in ARRAYS_ONLY_MODE.
   */
  private void writeArrayColumns(EntityNodeBase tableBase, PrintWriter pw,
      Set excludedColumns, List refItemLinks) {
    if (!hasArrays(tableBase)) {
      return;
    }
    
    writeSubsectionBox("Arrays", pw);
    writeColumns(tableBase, pw, excludedColumns, ARRAYS_ONLY_MODE, refItemLinks);
  }

  /**
   * Counts any declared array node, including one-to-one and edge-FK arrays, and any array-typed
   * virtual property owned by this entity.
   */
  private boolean hasArrays(EntityNodeBase entity) {
    // Only fields declared on this node are checked here; virtual properties are checked below
    // through the type.
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      if (field instanceof IArrayNode) {
        return true;
      }
    }
    IEntityTypeInternal type = getITypeByObjectData(entity);
    for (IPropertyInfo propInfo : getPropertiesForEntity(type)) {
      if (!(propInfo instanceof IEntityPropertyInfo) && propInfo.isReadable()
          && propInfo.getFeatureType().isArray() && isOnEntityOrOnBase(type, propInfo)) {
        return true;
      }
    }
    return false;
  }

  private void writeDependentKeyColumns(EntityNodeBase tableBase, PrintWriter pw,
      Set excludedColumns, List refItemLinks) {
    // The section exists only if some declared field is dependent; its content then comes from the
    // node's dependent-field groups.
    if (!hasDependentFields(tableBase)) {
      return;
    }
    
    writeSubsectionBox("Dependent Fields", pw);

    pw.println("<div class=\"desc\">" + DEPENDENT_FIELDS_DESCRIPTION + "</div>");
    pw.println("<br/>");

    // The type is resolved by name through the type system, not through the node-to-type map used
    // elsewhere.
    IEntityTypeInternal tableClass = (IEntityTypeInternal) (IEntityType) TypeSystem
        .getByFullNameIfValid(EntityUtil.getEntityTypeName(tableBase.getEntityName()));

    writeDependentFields(pw, tableBase.getDependentFields(), excludedColumns,
        tableClass, tableBase.getTableName(), refItemLinks);
  }

  private boolean hasDependentFields(EntityNodeBase entity) {
    for (FieldNodeBase field : entity.getDeclaredFields()) {
      if (field.isDependent()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * For each dependent-field group, writes a table with one row per dependent key (typekey,
   * included codes, included categories), then the group's columns as kind 0 and typekeys as kind
   * 3, sorted together and written in ALL_MODE. Example: includes {code A}, {category X}, {code B}
   * give codes "A, B" and categories "X"; an include with both a code and a category adds to both
   * cells.
   */
  private void writeDependentFields(PrintWriter pw, 
      List<? extends DependentFieldsNode> fieldsArray, Set excludedColumns,
      IEntityTypeInternal tableClass, 
      String tableName, List refItemLinks) {
    for (DependentFieldsNode fields : fieldsArray) {
      pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Typekey</td>");
      pw.println("<td>Included Codes</td>");
      pw.println("<td>Included Categories</td>");
      pw.println("</tr>");
      for (int j = 0; j < fields.getDependentKeys().size(); j++) {
        DependentKeyNode key = (DependentKeyNode) fields.getDependentKeys()
            .get(j);
        pw.println("<tr>");
        pw.println("<td>" + key.getTypekey() + "</td>");
        // These start as null so that a key with no codes or no categories gets an &nbsp; cell.
        StringBuffer codes = null, categories = null;
        for (int k = 0; k < key.getIncludes().size(); k++) {
          IncludeNode include = (IncludeNode) key.getIncludes().get(k);
          if (include.getCategory() != null) {
            if (categories == null) {
              categories = new StringBuffer();
            } else {
              categories.append(", ");
            }

            categories.append(include.getCategory());
          }
          if (include.getCode() != null) {
            if (codes == null) {
              codes = new StringBuffer();
            } else {
              codes.append(", ");
            }

            codes.append(include.getCode());
          }
        }
        if (codes == null) {
          pw.println("<td>&nbsp;</td>");
        } else {
          pw.println("<td>" + codes + "</td>");
        }
        if (categories == null) {
          pw.println("<td>&nbsp;</td>");
        } else {
          pw.println("<td>" + categories + "</td>");
        }
        pw.println("</tr>");
      }
      pw.println("</table>");
      List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
      for (int j = 0; j < fields.getColumns().size(); j++) {
        IFieldNode fieldData = (IFieldNode) fields.getColumns().get(j);
        // Each group field must resolve to a property of tableClass by name, because its property
        // info is read from that type.
        IEntityPropertyInfo epi =
          (IEntityPropertyInfo) tableClass.getTypeInfo().getProperty(fieldData.getName());
        columnList.add(new ColumnInfo(fieldData, 0, tableClass, epi));
      }
      for (int j = 0; j < fields.getTypekeys().size(); j++) {
        IFieldNode fieldData = (IFieldNode) fields.getTypekeys().get(j);
        IEntityPropertyInfo epi =
          (IEntityPropertyInfo) tableClass.getTypeInfo().getProperty(fieldData.getName());
        columnList.add(new ColumnInfo(fieldData, 3, tableClass, epi));
      }                           
      Collections.sort(columnList);
      for (ColumnInfo columnInfo : columnList) {
        writeColumn(
            columnInfo, pw, excludedColumns, ALL_MODE, refItemLinks);
      }                    
    }
  }

  /**
   * Lists unique indexes of a persistent entity that its direct supertype does not also return,
   * compared by identity. Non-persistent entities and entities with no such index get no section
   * at all, not even a heading.
   */
  private void writeUniqueKeyInfo(EntityNodeBase tableBase, PrintWriter pw) {
    if (!tableBase.isPersistent()) {
      return;
    }
    EntityNodeBase superType = tableBase.getSuperEntity();
    
    Iterable<? extends IndexNode> indices = tableBase.getIndexes();
    ArrayList<IndexNode> indexesToDisplay = new ArrayList<IndexNode>();

    for (IndexNode index : indices) {
      if (index.isUnique() && superTypeDoesNotContainIndex(superType, index)) {
        indexesToDisplay.add(index);
      }
    }

    if (indexesToDisplay.isEmpty()) {
      return;
    }
    
    writeSubsectionBox("Unique Keys for " + tableBase.getEntityName(), pw);

    pw.println("<span class=\"desc\">" + UNIQUE_KEY_DESCRIPTION
        + "</span>");
    pw.println("<br/>");

    pw
        .println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
    pw.println("<tr class=\"typelistheader\">");
    pw.println("<td>Index</td>");
    pw.println("<td>Included Columns</td>");
    pw.println("</tr>");
    if (tableBase.isPersistent()) {
      writeUniqueKeys(pw, indexesToDisplay);
    }
    pw.println("</table>");
  }

  /**
   * Only the immediate supertype is checked, by object identity; with no supertype every index
   * counts as the entity's own.
   */
  private boolean superTypeDoesNotContainIndex(EntityNodeBase superType, IndexNode index) {
    if (superType == null) {
      return true;
    } else {
      Iterable<? extends IndexNode> indexes = superType.getIndexes();
      for(IndexNode indexData: indexes) {
        if (indexData == index){
          return false;
        }
      }
    }
    return true;
  }

  /**
   * One table row per unique index: its name, then its column names joined with ", ". For columns
   * [A, B, C] the separator is added while j is below 2, giving "A, B, C"; an index with no
   * columns gets an empty cell.
   */
  private void writeUniqueKeys(PrintWriter pw, List<IndexNode> indexes) {
    for (IndexNode index : indexes) {
      if (index.isUnique()) {
        pw.println("<tr><td>" + index.getName() + "</td>");
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < index.getColumns().size(); j++) {
          String columnName = ((IndexColNode) index.getColumns().get(j)).getName();
          sb.append(columnName);
          if (j < index.getColumns().size() - 1) {
            sb.append(", ");
          }
        }
        pw.println("<td>" + sb.toString() + "</td></tr>");
      }
    }
  }
  
  /**
   * Called from the constructor, so a subclass override runs before that subclass's own field
   * initializers and constructor body.
   */
  protected void initWriters() {
    _arrayWriter = new ArrayWriter();
    _columnWriter = new ColumnWriter();
    _foreignkeyWriter = new ForeignkeyWriter();
    _typekeyWriter = new TypekeyWriter();
    _virtualLinkWriter = new VirtualLinkWriter();
  }
  
  /**
   * Placed in a description div above the dependent-field tables.
   */
  private final static String DEPENDENT_FIELDS_DESCRIPTION = "Note that a dependent field will only be "
      + "included if, for each typekey the field depends upon, the value of "
      + "that typekey is either one of the included codes or belongs to one "
      + "of the included categories";

  /**
   * Placed in a description span above the unique-key table.
   */
  private final static String UNIQUE_KEY_DESCRIPTION = "A unique key is a combination of fields that "
      + "must be unique, i.e. there can't be two rows in the table that "
      + "have the same value for every field in the key.";  
}
