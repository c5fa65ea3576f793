// Stands in for the platform's metadata of one entity: the root element of its entity file (.eti)
// with the fields, indexes, delegates (implementsEntity) and events of the extensions merged in
// (.eix of the platform's modules, .etx of the customer's config/extensions), the columns and
// typekeys of its dependentFields elements among its fields. Its attributes: the
// entity's name (entity, or name for a delegate), table, type (keyable, editable, versionable,
// retireable), desc, and the flags abstract, final, exportable, extendable, loadable, temporary and
// overwrittenInStagingTable. Made and resolved by MetadataLoader.
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class EntityNodeBase {
  private final MetadataLoader _loader;
  private final String _elementName;
  private final String _entityName;
  private final String _tableName;
  private final String _description;
  private final EntityTypeAttributes _entityType;
  private final boolean _abstract;
  private final boolean _final;
  private final boolean _exportable;
  private final boolean _extendable;
  private final boolean _loadable;
  private final boolean _temporary;
  private final boolean _overwrittenInStagingTable;
  private final boolean _customerExtension;
  private final String _javaClass;
  private final String _effDatedBranchType;
  private final Map<String, FieldNodeBase> _fields = new LinkedHashMap<>();
  private final List<IndexNode> _indexes = new ArrayList<>();
  private final List<String> _delegateNames = new ArrayList<>();
  private final List<EventNode> _events = new ArrayList<>();
  private final List<ImplementsInterfaceNode> _implementsInterfaces = new ArrayList<>();
  private final List<DependentFieldsNode> _dependentFields = new ArrayList<>();

  protected EntityNodeBase(MetadataLoader loader, Element root, boolean customerExtension) {
    _loader = loader;
    _elementName = XmlElements.name(root);
    _entityName = readEntityName(root);
    _tableName = XmlElements.attr(root, "table");
    _description = XmlElements.attr(root, "desc");
    _entityType = EntityTypeAttributes.parse(XmlElements.attr(root, "type"));
    _abstract = XmlElements.flag(root, "abstract", false);
    _final = XmlElements.flag(root, "final", false);
    _exportable = XmlElements.flag(root, "exportable", false);
    _extendable = XmlElements.flag(root, "extendable", false);
    _loadable = XmlElements.flag(root, "loadable", false);
    _temporary = XmlElements.flag(root, "temporary", false);
    _overwrittenInStagingTable = XmlElements.flag(root, "overwrittenInStagingTable", false);
    _customerExtension = customerExtension;
    _javaClass = XmlElements.attr(root, "javaClass");
    _effDatedBranchType = XmlElements.attr(root, "effDatedBranchType");
    extend(root, customerExtension);
  }

  /** The entity's name, from the attribute its kind of element names it by. */
  protected String readEntityName(Element root) {
    return XmlElements.attr(root, "entity");
  }

  /** Adds the fields, indexes, delegates and events of an entity file's or extension's root. */
  public void extend(Element root, boolean customerExtension) {
    for (Element child : XmlElements.children(root)) {
      String name = XmlElements.name(child);
      FieldNodeBase field;
      switch (name) {
        case "column":
          field = new ColumnNode(this, child, customerExtension);
          break;
        case "foreignkey":
          field = new ForeignKeyNode(this, child, customerExtension);
          break;
        case "edgeForeignKey":
          field = new EdgeForeignKeyNode(this, child, customerExtension);
          break;
        case "typekey":
          field = new TypekeyNode(this, child, customerExtension);
          break;
        case "array":
          field = new ArrayNode(this, child, customerExtension);
          break;
        case "onetoone":
          field = new OneToOneNode(this, child, customerExtension);
          break;
        case "collection":
          field = new CollectionNode(this, child, customerExtension);
          break;
        case "componentref":
          field = new ComponentRefNode(this, child, customerExtension);
          break;
        default:
          field = null;
      }
      if (field != null) {
        addField(field);
      } else if (name.equals("dependentFields")) {
        DependentFieldsNode dependentFields = new DependentFieldsNode(this, child, customerExtension);
        _dependentFields.add(dependentFields);
        dependentFields.getColumns().forEach(this::addField);
        dependentFields.getTypekeys().forEach(this::addField);
      } else if (name.equals("index")) {
        _indexes.add(new IndexNode(child));
      } else if (name.equals("implementsEntity")) {
        _delegateNames.add(XmlElements.attr(child, "name"));
      } else if (name.equals("implementsInterface")) {
        _implementsInterfaces.add(new ImplementsInterfaceNode(child));
      } else if (name.equals("events")) {
        for (Element event : XmlElements.children(child, "event")) {
          _events.add(new EventNode(event));
        }
      }
    }
  }

  private void addField(FieldNodeBase field) {
    if (_fields.put(field.getName().toLowerCase(), field) != null) {
      throw new IllegalStateException("Field " + field + " is defined twice");
    }
  }

  public MetadataLoader getLoader() {
    return _loader;
  }

  /** The root element's name, e.g. "entity" or "subtype". */
  public String getElementName() {
    return _elementName;
  }

  public String getEntityName() {
    return _entityName;
  }

  /** The table the entity is kept in: its root entity's table attribute. */
  public String getTableName() {
    EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null ? superEntity.getTableName() : _tableName;
  }

  public String getDescription() {
    return _description;
  }

  /** The Java class that its javaClass attribute names, else the name of the entity's type, e.g. entity.Claim. */
  public String getJavaClassName() {
    return _javaClass != null ? _javaClass : EntityUtil.getEntityTypeName(_entityName);
  }

  /** Whether the code generators write Java classes for it: its root element names a javaClass. */
  public boolean isGenerateCode() {
    return _javaClass != null;
  }

  /** Whether the entity comes from the customer's configuration (config/extensions). */
  public boolean isCustomerExtension() {
    return _customerExtension;
  }

  /**
   * What keeps Java code from being written for it: a javaClass that is no qualified Java name, a
   * field whose name is no Java name.
   */
  public List<String> getValidationErrors() {
    List<String> errors = new ArrayList<>();
    if (_javaClass != null && !_javaClass.matches("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*")) {
      errors.add("javaClass \"" + _javaClass + "\" is no qualified Java class name");
    }
    for (FieldNodeBase field : _fields.values()) {
      if (!field.getName().matches("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")) {
        errors.add("Field \"" + field.getName() + "\" has no Java name");
      }
    }
    return errors;
  }

  /** The entity's kind, as its root entity's type attribute names it. */
  public EntityTypeAttributes getEntityType() {
    EntityNodeBase superEntity = getSuperEntity();
    return superEntity != null ? superEntity.getEntityType() : _entityType;
  }

  /** The entity this one is a subtype of, or null. */
  public EntityNodeBase getSuperEntity() {
    return null;
  }

  /** Whether it is the root of a hierarchy: it has subtypes and no supertype. */
  public boolean isSubtypeRoot() {
    return getSuperEntity() == null && !getSubtypes().isEmpty();
  }

  /** Whether the entity is this one or reaches it through its supertypes and delegates. */
  public boolean isAssignableFrom(EntityNodeBase entity) {
    if (entity == null) {
      return false;
    }
    if (entity == this || isAssignableFrom(entity.getSuperEntity())) {
      return true;
    }
    for (DelegateNode delegate : entity.getDeclaredDelegates()) {
      if (isAssignableFrom(delegate)) {
        return true;
      }
    }
    return false;
  }

  /** The entities that name this one as their supertype. */
  public List<EntityNodeBase> getSubtypes() {
    return _loader.getSubtypes(this);
  }

  /** Whether the entity has a table: an entity, or a subtype of one. */
  public abstract boolean isPersistent();

  public boolean isAbstract() {
    return _abstract;
  }

  public boolean isFinal() {
    return _final;
  }

  public boolean isExportable() {
    return _exportable;
  }

  public boolean isExtendable() {
    return _extendable;
  }

  public boolean isLoadable() {
    return _loadable;
  }

  public boolean isTemporary() {
    return _temporary;
  }

  public boolean isOverwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  /** The field this entity's files declare under that name (any case), or null. */
  public FieldNodeBase getField(String name) {
    return _fields.get(name.toLowerCase());
  }

  /** The field this entity, its supertypes or its delegates declare under that name, or null. */
  public FieldNodeBase getFieldInHierarchy(String name) {
    FieldNodeBase field = getField(name);
    if (field == null && getSuperEntity() != null) {
      field = getSuperEntity().getFieldInHierarchy(name);
    }
    for (DelegateNode delegate : getDeclaredDelegates()) {
      if (field == null) {
        field = delegate.getFieldInHierarchy(name);
      }
    }
    return field;
  }

  /** The fields this entity's files declare, in their order. */
  public List<FieldNodeBase> getDeclaredFields() {
    return new ArrayList<>(_fields.values());
  }

  public List<IndexNode> getIndexes() {
    return Collections.unmodifiableList(_indexes);
  }

  public List<EventNode> getEvents() {
    return Collections.unmodifiableList(_events);
  }

  /** The events its own files declare. */
  public List<EventNode> getDeclaredEvents() {
    return getEvents();
  }

  public boolean hasEvents() {
    return !_events.isEmpty();
  }

  /** The implementsInterface elements of its files. */
  public List<ImplementsInterfaceNode> getImplementsInterfaces() {
    return Collections.unmodifiableList(_implementsInterfaces);
  }

  /** The entity that is the branch of an effective-dated entity: its effDatedBranchType attribute. */
  public String getEffDatedBranchType() {
    return _effDatedBranchType;
  }

  /** The dependentFields elements of the entity's files. */
  public List<DependentFieldsNode> getDependentFields() {
    return Collections.unmodifiableList(_dependentFields);
  }

  /** The delegates this entity's files name in implementsEntity elements; a new list each call. */
  public ArrayList<DelegateNode> getDeclaredDelegates() {
    ArrayList<DelegateNode> delegates = new ArrayList<>();
    for (String name : _delegateNames) {
      delegates.add((DelegateNode) _loader.getEntity(name));
    }
    return delegates;
  }

  /** Fails naming the entity when a name its metadata refers to does not resolve. */
  public void verifyReferences() {
    for (String name : _delegateNames) {
      if (!(_loader.getEntity(name) instanceof DelegateNode)) {
        throw new IllegalStateException("Entity " + _entityName + " implements " + name + ", which is no delegate");
      }
    }
    for (FieldNodeBase field : _fields.values()) {
      field.verifyReferences();
    }
    for (IndexNode index : _indexes) {
      for (IndexColNode column : index.getColumns()) {
        if (getFieldInHierarchy(column.getName()) == null) {
          throw new IllegalStateException("Index " + index.getName() + " of entity " + _entityName
              + " names unknown field " + column.getName());
        }
      }
    }
  }

  @Override
  public String toString() {
    return _entityName;
  }
}
