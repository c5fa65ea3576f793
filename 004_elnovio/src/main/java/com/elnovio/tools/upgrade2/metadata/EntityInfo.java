/*
 * Merges an entity's XML definition, its internal extensions and its extension into one read-only
 * view. The nodes come from an ordered sequence of module metadata, and the view gives the
 * entity's names, supertype, table, delegates and declared fields. constructIfExists takes the
 * first definition and the first extension it finds and collects every internal extension. The
 * constructor then builds the field map once, reading the nodes in a fixed order: definition,
 * internal extensions, extension. Earlier nodes win when a field name repeats, so this order
 * decides which copy of a duplicated field survives. Override elements are gathered separately by
 * name and attached to a field only when their element kind matches that field's kind.
 */
package com.elnovio.tools.upgrade2.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import gw.util.CaseInsensitiveHashMap;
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

  static final String ARRAY_ELEMENT_NAME = "array";
  static final String ARRAY_OVERRIDE_ELEMENT_NAME = "array-override";
  static final String COLLECTION_ELEMENT_NAME = "collection";
  static final String COLUMN_ELEMENT_NAME = "column";
  static final String COLUMN_OVERRIDE_ELEMENT_NAME = "column-override";
  static final String COMPONENT_ELEMENT_NAME = "component";
  static final String COMPONENTREF_ELEMENT_NAME = "componentref";
  static final String COMPUTEDCOLUMN_ELEMENT_NAME = "computedcolumn";
  static final String COMPUTEDTYPEKEY_ELEMENT_NAME = "computedtypekey";
  static final String DELEGATE_ELEMENT_NAME = "delegate";
  static final String DELETE_ENTITY_ELEMENT_NAME = "deleteEntity";

  static final String EDGE_FOREIGN_KEY_ELEMENT_NAME = "edgeForeignKey";
  static final String ENTITY_ELEMENT_NAME = "entity";
  static final String FOREIGNKEY_ELEMENT_NAME = "foreignkey";
  static final String FOREIGNKEY_OVERRIDE_ELEMENT_NAME = "foreignkey-override";
  static final String LOCALIZATION_ELEMENT_NAME = "localization";
  static final String NON_PERSISTENT_ENTITY_ELEMENT_NAME = "nonPersistentEntity";
  static final String ONETOONE_ELEMENT_NAME = "onetoone";
  static final String ONETOONE_OVERRIDE_ELEMENT_NAME = "onetoone-override";
  static final String SUBTYPE_ELEMENT_NAME = "subtype";
  static final String TYPEKEY_ELEMENT_NAME = "typekey";
  static final String TYPEKEY_OVERRIDE_ELEMENT_NAME = "typekey-override";

  static final String VIEW_ENTITY_COLUMN_ELEMENT_NAME = "viewEntityColumn";
  static final String VIEW_ENTITY_ELEMENT_NAME = "viewEntity";
  static final String VIEW_ENTITY_LINK_ELEMENT_NAME = "viewEntityLink";
  static final String VIEW_ENTITY_NAME_ELEMENT_NAME = "viewEntityName";
  static final String VIEW_ENTITY_TYPEKEY_ELEMENT_NAME = "viewEntityTypekey";


  static final String ENTITY_ATTRIBUTE_NAME = "entity";
  static final String NAME_ATTRIBUTE_NAME = "name";
  static final String SUPERTYPE_ATTRIBUTE_NAME = "supertype";
  static final String SUPERTYPE_ENTITY_ATTRIBUTE_NAME = "supertypeEntity";
  static final String TABLE_ATTRIBUTE_NAME = "table";
  static final String TYPE_ATTRIBUTE_NAME = "type";

  /**
   * Element names that declare a field; any node with one of these names and a name attribute
   * becomes a candidate entry in the field map.
   */
  private static final Set<String> FIELD_ELEMENT_NAMES =
      Sets.newHashSet(TYPEKEY_ELEMENT_NAME, VIEW_ENTITY_COLUMN_ELEMENT_NAME, VIEW_ENTITY_TYPEKEY_ELEMENT_NAME,
          VIEW_ENTITY_NAME_ELEMENT_NAME, VIEW_ENTITY_LINK_ELEMENT_NAME, COMPUTEDTYPEKEY_ELEMENT_NAME,
          COMPUTEDCOLUMN_ELEMENT_NAME, ARRAY_ELEMENT_NAME, COLLECTION_ELEMENT_NAME, COMPONENTREF_ELEMENT_NAME,
          COLUMN_ELEMENT_NAME, FOREIGNKEY_ELEMENT_NAME, EDGE_FOREIGN_KEY_ELEMENT_NAME, ONETOONE_ELEMENT_NAME);

  /**
   * Maps each override element to the one field element it may override. populateFields uses the
   * keys to recognise overrides, and createFieldsMap drops an override whose target field has a
   * different element name.
   */
  private static final Map<String, String> FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME =
      ImmutableMap.<String, String>builder().put(ARRAY_OVERRIDE_ELEMENT_NAME, ARRAY_ELEMENT_NAME)
          .put(ONETOONE_OVERRIDE_ELEMENT_NAME, ONETOONE_ELEMENT_NAME)
          .put(FOREIGNKEY_OVERRIDE_ELEMENT_NAME, FOREIGNKEY_ELEMENT_NAME)
          .put(TYPEKEY_OVERRIDE_ELEMENT_NAME, TYPEKEY_ELEMENT_NAME).put(COLUMN_OVERRIDE_ELEMENT_NAME,
              COLUMN_ELEMENT_NAME).build();

  private final XMLNode _def;
  /**
   * Internal extensions in the reverse of module order, so those from the last module are read
   * first when fields and delegates are merged.
   */
  private final List<XMLNode> _internalExtensions;
  /**
   * Extension from the earliest module that has one; may be null, which every reader checks.
   */
  private final XMLNode _extension;
  /**
   * Built once in the constructor and wrapped unmodifiable, so callers cannot change the declared
   * fields.
   */
  private final Map<String, FieldInfo> _declaredFields;
  private static final String IMPLEMENTS_ENTITY_ELEMENT_NAME = "implementsEntity";

  private EntityInfo(XMLNode def, ArrayList<XMLNode> internalExtensions, XMLNode extension) {
    _def = def;
    _internalExtensions = internalExtensions;
    _extension = extension;
    // Must stay after the three assignments above, because createFieldsMap reads all of them and
    // its warnings call getEntityName, which reads _def.
    _declaredFields = Collections.unmodifiableMap(createFieldsMap());
  }

  /**
   * Returns null when no module has a definition for the name, or when the first one found is a
   * deleteEntity element, so a deletion in an earlier module hides a definition in a later one.
   * Example: with modules [A, B], where A holds deleteEntity X and B holds entity X, the result
   * for X is null.
   */
  public static EntityInfo constructIfExists(String name, Iterable<? extends ModuleMetadataInfo> moduleMetadataInfos) {
    ArrayList<XMLNode> internalExtensions = new ArrayList<XMLNode>();
    XMLNode def = null;
    XMLNode extension = null;

    for (ModuleMetadataInfo moduleMetadataInfo : moduleMetadataInfos) {
      // Only the first definition found is kept; later modules cannot replace it.
      if (def == null) {
        def = moduleMetadataInfo.getEntity(name);
      }

      if (extension == null) {
        extension = moduleMetadataInfo.getExtension(name);
      }

      // Unlike the definition and the extension, internal extensions are kept from every module.
      XMLNode internalExtension = moduleMetadataInfo.getInternalExtension(name);
      if (internalExtension != null) {
        internalExtensions.add(internalExtension);
      }
    }

    // Reversal puts later modules first. Since createFieldsMap keeps the first definition of each
    // field name, a field declared in the internal extensions of several modules is taken from the
    // last of those modules.
    Collections.reverse(internalExtensions);

    return def == null || DELETE_ENTITY_ELEMENT_NAME.equals(def.getElementName()) ? null : new EntityInfo(def,
        internalExtensions, extension);
  }


  /**
   * Reads only the definition's table attribute; extensions cannot change it.
   */
  public String getTableName() {
    return _def.getAttributeValue(TABLE_ATTRIBUTE_NAME);
  }

  public String getEntityName() {
    return getEntityName(_def);
  }

  /**
   * Only subtype and viewEntity elements name a supertype, and each keeps it under a different
   * attribute; any other element gives null.
   */
  public String getSuperEntityName() {
    final String elementName = _def.getElementName();
    final String superName;

    if (SUBTYPE_ELEMENT_NAME.equals(elementName)) {
      // subtype
      superName = _def.getAttributeValue(SUPERTYPE_ATTRIBUTE_NAME);
    } else if (VIEW_ENTITY_ELEMENT_NAME.equals(elementName)) {
      // viewEntity
      superName = _def.getAttributeValue(SUPERTYPE_ENTITY_ATTRIBUTE_NAME);
    } else {
      // entity, nonPersistentEntity, etc.
      superName = null;
    }

    return superName;
  }

  /**
   * Builds a new set on each call from the implementsEntity names in the definition, every
   * internal extension and the extension. Duplicates collapse, and the caller may modify the
   * result.
   */
  public Set<String> getDeclaredDelegates() {
    HashSet<String> result = new HashSet<String>();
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
   * Key set of the unmodifiable map, so it cannot be changed through this set.
   */
  public Set<String> getDeclaredFieldNames() {
    return _declaredFields.keySet();
  }

  /**
   * Returns null when no field with this name was declared; the lookup goes through the
   * CaseInsensitiveHashMap built in createFieldsMap.
   */
  public FieldInfo getDeclaredField(String fieldName) {
    return _declaredFields.get(fieldName);
  }

  /**
   * Package-visible so MetadataInfo can name parsed entity files; which attribute holds the name
   * depends on the element kind.
   */
  static String getEntityName(XMLNode entity) {
    final String elementName = entity.getElementName();
    final String name;
    if (COMPONENT_ELEMENT_NAME.equals(elementName) || DELEGATE_ELEMENT_NAME.equals(elementName) || DELETE_ENTITY_ELEMENT_NAME
        .equals(elementName)) {
      name = entity.getAttributeValue(NAME_ATTRIBUTE_NAME);
    } else if (SUBTYPE_ELEMENT_NAME.equals(elementName) || ENTITY_ELEMENT_NAME.equals(elementName) || NON_PERSISTENT_ENTITY_ELEMENT_NAME
        .equals(elementName) || VIEW_ENTITY_ELEMENT_NAME.equals(elementName)) {
      name = entity.getAttributeValue(ENTITY_ATTRIBUTE_NAME);
    } else {
      // Any element outside the seven kinds above is rejected instead of yielding a null name.
      throw new IllegalStateException("Unknown entity element: " + elementName);
    }
    return name;
  }

  /**
   * Works in two passes. The first gathers field nodes and override nodes by exact name. The
   * second moves them into a case-insensitive map, dropping names that clash only in case and
   * overrides of the wrong kind.
   */
  private CaseInsensitiveHashMap<String, FieldInfo> createFieldsMap() {
    HashMap<String, XMLNode> fields = new HashMap<String, XMLNode>();
    ArrayListMultimap<String, XMLNode> overrides = ArrayListMultimap.create();
    // The order of these calls is the precedence order: populateFields ignores a name already
    // present, so the definition beats internal extensions, which beat the extension.
    populateFields(_def, fields, overrides);
    for (XMLNode internalExtension : _internalExtensions) {
      populateFields(internalExtension, fields, overrides);
    }
    if (_extension != null) {
      populateFields(_extension, fields, overrides);
    }

    CaseInsensitiveHashMap<String, FieldInfo> result = new CaseInsensitiveHashMap<String, FieldInfo>();
    for (Map.Entry<String, XMLNode> entry : fields.entrySet()) {
      String fieldName = entry.getKey();
      XMLNode field = entry.getValue();
      // Overrides are keyed by exact name, so an override whose name differs from the field's only
      // in case is not attached here. The list is a live view of the multimap, so removing from it
      // below also removes from overrides.
      List<XMLNode> fieldOverrides = overrides.get(fieldName);

      // Names such as "Status" and "status" both reach this point because fields is
      // case-sensitive; which of the two is kept follows HashMap iteration order.
      if (result.containsKey(fieldName)) {
        UpgraderLogger.warn("Found two fields on entity \"" + getEntityName() + "\" whose names differ only in case. " +
            "Ignoring " + fieldName);
      } else {
        for (Iterator<XMLNode> iter = fieldOverrides.iterator(); iter.hasNext(); ) {
          XMLNode fieldOverride = iter.next();
          // Example: a column-override named Amount aimed at an Amount declared as typekey maps to
          // column, which is not typekey, so the override is logged and removed.
          if (!field.getElementName().equals(FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.get(fieldOverride
              .getElementName()))) {
            UpgraderLogger.warn(fieldOverride.getElementName() +
                " can only be used to override " + FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.get(fieldOverride
                .getElementName()) + ". Ignoring attempt to override field \"" + fieldName + "\", which is a " + field.getElementName() + ".");
            iter.remove();
          }
        }

        // Surviving overrides stay in the order they were collected: definition first, then
        // internal extensions, then extension.
        result.put(fieldName, new FieldInfo(field, fieldOverrides));
      }
    }

    return result;
  }

  /**
   * Checks only the direct children of parent; an implementsEntity without a name is logged and
   * skipped.
   */
  private void populateDelegates(XMLNode parent, Set<String> delegateNames) {
    for (XMLNode child : parent.getChildren()) {
      if (IMPLEMENTS_ENTITY_ELEMENT_NAME.equals(child.getElementName())) {
        final String delegateName = child.getAttributeValue(NAME_ATTRIBUTE_NAME);
        if (delegateName != null) {
          delegateNames.add(delegateName);
        } else {
          UpgraderLogger.warn("Found implementsEntity with no name on entity \"" + getEntityName() + "\". Ignoring.");
        }
      }
    }
  }

  /**
   * Fills fields and overrides from the nodes that parent.each passes to the visitor. fields keeps
   * the first node for each exact name, while overrides keeps every node, so several modules may
   * override the same field.
   */
  private void populateFields(XMLNode parent, Map<String, XMLNode> fields, final Multimap<String, XMLNode> overrides) {
    parent.each(new XMLNodeVisitor<XMLNode>() {
      @Override
      public void visit(XMLNode node) {
        String elementName = node.getElementName();
        if (FIELD_ELEMENT_NAMES.contains(elementName)) {
          String fieldName = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
          if (fieldName != null) {
            if (!fields.containsKey(fieldName)) {
              // legitimate field definition
              fields.put(fieldName, node);
            } else {
              UpgraderLogger.warn(
                  "Field \"" + fieldName + "\" defined multiple times for entity \"" + getEntityName() + "\". Ignoring subsequent definitions.");
            }
          } else {
            UpgraderLogger.warn("Found " + elementName + " on entity \"" + getEntityName() + "\" with no " + "\"" + NAME_ATTRIBUTE_NAME + "\" set. Ignoring.");
          }
        } else if (FIELD_ELEMENT_NAME_BY_OVERRIDE_ELEMENT_NAME.containsKey(elementName)) {
          String name = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
          if (name != null) {
            // field override
            overrides.put(name, node);
          } else {
            UpgraderLogger.warn("Found " + elementName + " on entity \"" + getEntityName() + "\" with no " + "\"" + NAME_ATTRIBUTE_NAME + "\" set. Ignoring.");
          }
        }
      }
    });
  }
}
