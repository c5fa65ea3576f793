/*
 * Builds a merged view of one entity from the XML of a chain of modules. constructIfExists takes
 * the first base definition and the first extension found along the modules, plus every internal
 * extension. The private constructor then merges their field elements once into a map of
 * FieldInfo, which the getters read. Field definitions are read from the base definition first,
 * then the internal extensions, then the extension, so an earlier definition of a name shadows
 * later ones. Override elements from all three sources are gathered per name and applied to the
 * chosen field in that same order.
 */
package com.elnovio.tools.upgrade2.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.util.CiHashMap;
import gw.xml.XMLNode;
import gw.xml.XMLNodeVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityInfo {
  static final String DISPLAY_NAME_ATTRIBUTE_NAME = "displayName";
  static final String PRIORITY_ATTRIBUTE_NAME = "priority";
  static final String TABLE_ATTRIBUTE_NAME = "table";
  static final String NAME_ATTRIBUTE_NAME = "name";
  static final String ENTITY_ATTRIBUTE_NAME = "entity";
  static final String SUPERTYPE_ENTITY_ATTRIBUTE_NAME = "supertypeEntity";
  static final String SUPERTYPE_ATTRIBUTE_NAME = "supertype";
  static final String TYPE_ATTRIBUTE_NAME = "type";

  static final String ENTITY_ELEMENT_NAME = "entity";
  static final String VIEW_ENTITY_ELEMENT_NAME = "viewEntity";
  static final String DELETE_ENTITY_ELEMENT_NAME = "deleteEntity";
  static final String SUBTYPE_ELEMENT_NAME = "subtype";
  static final String NON_PERSISTENT_ENTITY_ELEMENT_NAME = "nonPersistentEntity";
  static final String COMPONENT_ELEMENT_NAME = "component";
  static final String DELEGATE_ELEMENT_NAME = "delegate";
  static final String STRUCT_ELEMENT_NAME = "struct";
  static final String TYPEKEY_ELEMENT_NAME = "typekey";
  static final String TYPEKEY_OVERRIDE_ELEMENT_NAME = "typekey-override";
  static final String VIEW_ENTITY_COLUMN_ELEMENT_NAME = "viewEntityColumn";
  static final String VIEW_ENTITY_TYPEKEY_ELEMENT_NAME = "viewEntityTypekey";
  static final String VIEW_ENTITY_NAME_ELEMENT_NAME = "viewEntityName";
  static final String VIEW_ENTITY_LINK_ELEMENT_NAME = "viewEntityLink";
  static final String COMPUTEDTYPEKEY_ELEMENT_NAME = "computedtypekey";
  static final String COMPUTEDCOLUMN_ELEMENT_NAME = "computedcolumn";
  static final String ARRAY_ELEMENT_NAME = "array";
  static final String ARRAY_OVERRIDE_ELEMENT_NAME = "array-override";
  static final String COLLECTION_ELEMENT_NAME = "collection";
  static final String COMPONENTREF_ELEMENT_NAME = "componentref";
  static final String COLUMN_ELEMENT_NAME = "column";
  static final String COLUMN_OVERRIDE_ELEMENT_NAME = "column-override";
  static final String FOREIGNKEY_ELEMENT_NAME = "foreignkey";
  static final String FOREIGNKEY_OVERRIDE_ELEMENT_NAME = "foreignkey-override";
  static final String EDGE_FOREIGN_KEY_ELEMENT_NAME = "edgeForeignKey";
  static final String ONETOONE_ELEMENT_NAME = "onetoone";
  static final String ONETOONE_OVERRIDE_ELEMENT_NAME = "onetoone-override";
  static final String LOCALIZATION_ELEMENT_NAME = "localization";

  private static final Set<String> FIELD_ELEMENT_NAMES = Sets.newHashSet(
          TYPEKEY_ELEMENT_NAME, VIEW_ENTITY_COLUMN_ELEMENT_NAME, VIEW_ENTITY_TYPEKEY_ELEMENT_NAME, VIEW_ENTITY_NAME_ELEMENT_NAME,
          VIEW_ENTITY_LINK_ELEMENT_NAME,

          COMPUTEDTYPEKEY_ELEMENT_NAME, COMPUTEDCOLUMN_ELEMENT_NAME,

          ARRAY_ELEMENT_NAME, COLLECTION_ELEMENT_NAME,
          COMPONENTREF_ELEMENT_NAME, COLUMN_ELEMENT_NAME, FOREIGNKEY_ELEMENT_NAME, EDGE_FOREIGN_KEY_ELEMENT_NAME, ONETOONE_ELEMENT_NAME);

  /**
   * Maps each override element to the only field element it may modify; createFieldsMap drops an
   * override whose field is of another kind, e.g. a column-override aimed at a field declared as
   * foreignkey.
   */
  private static final Map<String, String> FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME = ImmutableMap.<String, String>builder()
          .put(ARRAY_OVERRIDE_ELEMENT_NAME, ARRAY_ELEMENT_NAME)
          .put(ONETOONE_OVERRIDE_ELEMENT_NAME, ONETOONE_ELEMENT_NAME)
          .put(FOREIGNKEY_OVERRIDE_ELEMENT_NAME, FOREIGNKEY_ELEMENT_NAME)
          .put(TYPEKEY_OVERRIDE_ELEMENT_NAME, TYPEKEY_ELEMENT_NAME)
          .put(COLUMN_OVERRIDE_ELEMENT_NAME, COLUMN_ELEMENT_NAME)
          .build();

  private final XMLNode _def;
  /**
   * Held in reverse module order, so the internal extension of the last module scanned is merged
   * first.
   */
  private final List<XMLNode> _internalExtensions;
  /**
   * Null when no module in the chain has an extension for this entity.
   */
  private final XMLNode _extension;
  /**
   * Filled once in the constructor and unmodifiable afterwards.
   */
  private final Map<String, FieldInfo> _declaredFields;

  /**
   * Walks the modules in the order given. The first module with a definition supplies def, the
   * first with an extension supplies extension, and every internal extension is kept. Returns null
   * when no definition exists or the first definition found is a deleteEntity, so a deletion in an
   * earlier module hides a definition in a later one.
   */
  public static EntityInfo constructIfExists(String name, Iterable<? extends ModuleMetadataInfo> moduleMetadataInfos) {
    ArrayList<XMLNode> internalExtensions = new ArrayList<XMLNode>();
    XMLNode def = null;
    XMLNode extension = null;
    for (ModuleMetadataInfo moduleMetadataInfo : moduleMetadataInfos) {
      if (def == null) {
        def = moduleMetadataInfo.getEntity(name);
      }
      if (extension == null) {
        extension = moduleMetadataInfo.getExtension(name);
      }
      XMLNode internalExtension = moduleMetadataInfo.getInternalExtension(name);
      if (internalExtension != null) {
        internalExtensions.add(internalExtension);
      }
    }
    // With modules A, B, C each holding an internal extension, fields are merged C, B, A, so a
    // field declared in C's internal extension wins over the same name in A's.
    Collections.reverse(internalExtensions);
    return def != null && !DELETE_ENTITY_ELEMENT_NAME.equals(def.getElementName())
            ? new EntityInfo(def, internalExtensions, extension)
            : null;
  }

  private EntityInfo(XMLNode def, ArrayList<XMLNode> internalExtensions, XMLNode extension) {
    _def = def;
    _internalExtensions = internalExtensions;
    _extension = extension;
    // Must stay after the three assignments: createFieldsMap reads them, and its warnings call
    // getEntityName on _def.
    _declaredFields = Collections.unmodifiableMap(createFieldsMap());
  }

  public String getTableName() {
    return _def.getAttributeValue(TABLE_ATTRIBUTE_NAME);
  }

  public String getEntityName() {
    return getEntityName(_def);
  }

  /**
   * Only subtype and viewEntity definitions name a parent, and they use different attributes;
   * every other element kind yields null.
   */
  public String getSuperEntityName() {
    String superName;
    String elementName = _def.getElementName();

    if (SUBTYPE_ELEMENT_NAME.equals(elementName)) {
      superName = _def.getAttributeValue(SUPERTYPE_ATTRIBUTE_NAME);
    } else if (VIEW_ENTITY_ELEMENT_NAME.equals(elementName)) {
      superName = _def.getAttributeValue(SUPERTYPE_ENTITY_ATTRIBUTE_NAME);
    } else {
      superName = null;
    }
    return superName;
  }

  /**
   * Builds a new set on each call from the implementsEntity children of the definition, the
   * internal extensions and the extension; a name declared in several sources appears once.
   */
  public Set<String> getDeclaredDelegates() {
    Set<String> result = new HashSet<String>();
    populateDelegates(_def, result);
    for (XMLNode internalExtension : _internalExtensions) {
      populateDelegates(internalExtension, result);
    }
    if (_extension != null) {
      populateDelegates(_extension, result);
    }
    return result;
  }

  /**
   * Backed by the unmodifiable field map, so the returned set rejects changes.
   */
  public Set<String> getDeclaredFieldNames() {
    return _declaredFields.keySet();
  }

  public FieldInfo getDeclaredField(String fieldName) {
    return _declaredFields.get(fieldName);
  }

  /**
   * A missing or non-numeric priority attribute gives -1: "10" yields 10, "high" yields -1.
   */
  public int getPriority() {
    String priority = _def.getAttributeValue(PRIORITY_ATTRIBUTE_NAME);
    if (priority != null) {
      try {
        return Integer.parseInt(priority);
      } catch (Exception x) {
        return -1;
      }
    }

    return -1;
  }

  public String getDisplayName() {
    return _def.getAttributeValue(DISPLAY_NAME_ATTRIBUTE_NAME);
  }

  /**
   * Picks the attribute holding the name by element kind: component, delegate, deleteEntity and
   * struct use name, while subtype, entity, nonPersistentEntity and viewEntity use entity. Any
   * other root element throws IllegalStateException, which also aborts callers such as the name
   * scan in MetadataInfo.
   */
  static String getEntityName(XMLNode entity) {
    String name;
    String elementName = entity.getElementName();
    if (COMPONENT_ELEMENT_NAME.equals(elementName)
        || DELEGATE_ELEMENT_NAME.equals(elementName)
        || DELETE_ENTITY_ELEMENT_NAME.equals(elementName)
        || STRUCT_ELEMENT_NAME.equals(elementName))
    {
      name = entity.getAttributeValue(NAME_ATTRIBUTE_NAME);
    } else if (SUBTYPE_ELEMENT_NAME.equals(elementName)
        || ENTITY_ELEMENT_NAME.equals(elementName)
        || NON_PERSISTENT_ENTITY_ELEMENT_NAME.equals(elementName)
        || VIEW_ENTITY_ELEMENT_NAME.equals(elementName))
    {
      name = entity.getAttributeValue(ENTITY_ATTRIBUTE_NAME);
    } else {
      throw new IllegalStateException("Unknown entity element: " + elementName);
    }

    return name;
  }

  /**
   * Collects raw field nodes and per-name override lists from all sources, then builds the result.
   * A name that result already reports as present is skipped with a warning; because the raw map
   * is a HashMap, which of two clashing names survives depends on its iteration order.
   */
  private CiHashMap<String, FieldInfo> createFieldsMap() {
    HashMap<String, XMLNode> fields = new HashMap<String, XMLNode>();
    ArrayListMultimap<String, XMLNode> overrides = ArrayListMultimap.create();
    populateFields(_def, fields, overrides);
    for (XMLNode internalExtension : _internalExtensions) {
      populateFields(internalExtension, fields, overrides);
    }
    if (_extension != null) {
      populateFields(_extension, fields, overrides);
    }

    CiHashMap<String, FieldInfo> result = new CiHashMap<String, FieldInfo>();
    for (Map.Entry<String, XMLNode> entry : fields.entrySet()) {
      String fieldName = entry.getKey();
      XMLNode field = entry.getValue();
      // Overrides are looked up by the exact raw name; overrides naming no collected field are
      // never read.
      List<XMLNode> fieldOverrides = overrides.get(fieldName);
      if (result.containsKey(fieldName)) {
        UpgraderLogger.warn("Found two fields on entity \"" + getEntityName() + "\" whose names differ only in case. " +
                "Ignoring " + fieldName);
        continue;
      }
      // Removes mismatched overrides from the list itself, so FieldInfo only receives compatible
      // ones; e.g. an array-override on a field declared as column is warned about and dropped.
      for (Iterator<XMLNode> iter = fieldOverrides.iterator(); iter.hasNext(); ) {
        XMLNode fieldOverride = iter.next();
        if (!field.getElementName().equals(FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.get(fieldOverride.getElementName()))) {
          UpgraderLogger.warn(fieldOverride.getElementName() + " can only be used to override " + FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.get(fieldOverride.getElementName())
                  + ". Ignoring attempt to override field \"" + fieldName + "\", which is a " + field.getElementName() + ".");
          iter.remove();
        }
      }
      result.put(fieldName, new FieldInfo(field, fieldOverrides));
    }
    return result;
  }

  private static final String IMPLEMENTS_ENTITY_ELEMENT_NAME = "implementsEntity";
  /**
   * Looks only at direct children; an implementsEntity without a name is warned about and skipped.
   */
  private void populateDelegates(XMLNode parent, Set<String> delegateNames) {
    for (XMLNode child : parent.getChildren()) {
      if (IMPLEMENTS_ENTITY_ELEMENT_NAME.equals(child.getElementName())) {
        String delegateName = child.getAttributeValue("name");
        if (delegateName != null) {
          delegateNames.add(delegateName);
        } else {
          UpgraderLogger.warn("Found implementsEntity with no name on entity \"" + getEntityName() + "\". Ignoring.");
        }
      }
    }
  }

  /**
   * The first node seen for a field name is kept and later ones are warned about, so the order of
   * populateFields calls sets precedence. Overrides are appended per name in visit order, which is
   * the order FieldInfo applies them.
   */
  private void populateFields(XMLNode parent, final Map<String, XMLNode> fields, final Multimap<String, XMLNode> overrides) {
    parent.each(new XMLNodeVisitor<XMLNode>() {
      public void visit(XMLNode node) {
        String elementName = node.getElementName();
        if (FIELD_ELEMENT_NAMES.contains(elementName)) {
          String fieldName = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
          if (fieldName != null) {
            if (!fields.containsKey(fieldName)) {
              fields.put(fieldName, node);
            } else {
              UpgraderLogger.warn("Field \"" + fieldName + "\" defined multiple times for entity \"" + getEntityName() + "\". Ignoring subsequent definitions.");
            }
          } else {
            UpgraderLogger.warn("Found " + elementName + " on entity \"" + getEntityName() + "\" with no \"" + NAME_ATTRIBUTE_NAME + "\" set. Ignoring.");
          }
        } else if (FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.containsKey(elementName)) {
          String name = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
          if (name != null) {
            overrides.put(name, node);
          } else {
            UpgraderLogger.warn("Found " + elementName + " on entity \"" + getEntityName() + "\" with no \"" + NAME_ATTRIBUTE_NAME + "\" set. Ignoring.");
          }
        }
      }
    });
  }
}
