/*
 * Shared JAXB-mapped shape of entity and delegate elements: an id, an optional table name, boolean
 * flags from is-prefixed attributes, a description, delegate-to references and an ordered list of
 * mixed fields. Annotated getter and setter pairs form the bound properties. List properties have
 * no setters and are filled through the live lists their getters return. A boolean flag whose
 * attribute is absent keeps its default of false.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public abstract class EntityBase {
  /**
   * Filled from delegateto child elements in document order.
   */
  private final List<EntityRef> _delegateTos = new ArrayList<EntityRef>();
  /**
   * The id is the key for every entry this entity produces in the reference index.
   */
  private String _id;
  /**
   * Stays null when the tableName attribute is absent; the reference parser treats non-null as
   * persistent.
   */
  private String _tableName;
  private boolean _overwrittenInStagingTable;
  private boolean _versionable;
  private boolean _abstract;
  private boolean _final;
  private boolean _loadable;
  private boolean _editable;
  private boolean _temporary;
  private boolean _exportable;
  private boolean _extendable;
  private boolean _keyable;
  private String _description;
  /**
   * Holds the fields in document order, each as the subclass chosen by its element name.
   */
  private final List<FieldBase> _fields = new ArrayList<FieldBase>();

  /**
   * Package-private, so only classes in this package can extend it; JAXB creates the concrete
   * subclasses.
   */
  EntityBase() {
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "delegateto")
  public List<EntityRef> getDelegateTos() {
    return _delegateTos;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "id")
  public String getId() {
    return _id;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setId(String id) {
    _id = id;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "tableName")
  public String getTableName() {
    return _tableName;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setTableName(String tableName) {
    _tableName = tableName;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isOverwrittenInStagingTable")
  public boolean isOverwrittenInStagingTable() {
    return _overwrittenInStagingTable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setOverwrittenInStagingTable(boolean overwrittenInStagingTable) {
    _overwrittenInStagingTable = overwrittenInStagingTable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isVersionable")
  public boolean isVersionable() {
    return _versionable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setVersionable(boolean versionable) {
    _versionable = versionable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isAbstract")
  public boolean isAbstract() {
    return _abstract;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setAbstract(boolean anAbstract) {
    _abstract = anAbstract;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isFinal")
  public boolean isFinal() {
    return _final;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setFinal(boolean aFinal) {
    _final = aFinal;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isLoadable")
  public boolean isLoadable() {
    return _loadable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setLoadable(boolean loadable) {
    _loadable = loadable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isEditable")
  public boolean isEditable() {
    return _editable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setEditable(boolean editable) {
    _editable = editable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isTemporary")
  public boolean isTemporary() {
    return _temporary;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setTemporary(boolean temporary) {
    _temporary = temporary;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isExportable")
  public boolean isExportable() {
    return _exportable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setExportable(boolean exportable) {
    _exportable = exportable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isExtendable")
  public boolean isExtendable() {
    return _extendable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setExtendable(boolean extendable) {
    _extendable = extendable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "isKeyable")
  public boolean isKeyable() {
    return _keyable;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setKeyable(boolean keyable) {
    _keyable = keyable;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "description")
  public String getDescription() {
    return _description;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setDescription(String description) {
    _description = description;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElements({
          @XmlElement(name = "array", type = Array.class),
          @XmlElement(name = "column", type = Column.class),
          @XmlElement(name = "derivedColumn", type = DerivedColumn.class),
          @XmlElement(name = "foreignKey", type = ForeignKey.class),
          @XmlElement(name = "monetaryamount", type = MonetaryAmount.class),
          @XmlElement(name = "typekey", type = TypeKey.class),})
  public List<FieldBase> getFields() {
    return _fields;
  }
}
