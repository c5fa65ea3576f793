/*
 * Abstract JAXB binding for the settings that every field kind in the entity model carries, shared
 * by ForeignKey, MonetaryAmount and TypeKey. JAXB reaches each value through a getter/setter pair,
 * and the getter holds the @XmlAttribute or @XmlElement name, so the Java property name and the
 * XML name can differ. Flags and strings come from attributes. Target references, key filters and
 * tags come from child elements in the package's namespace. The two lists have no setters, so JAXB
 * fills them by adding to the list that the getter returns.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Subclasses add no members of their own, so the XML shape of each field kind is set entirely
 * here, and an attribute added here appears on every one of them.
 */
public abstract class FieldBase {

  private boolean _virtual;
  private boolean _loadable;
  /**
   * Starts true, unlike every other flag here. JAXB calls the setter only when the columnInDB
   * attribute is present, so a field that omits it keeps true, while an omitted is* flag stays
   * false.
   */
  private boolean _columnInDB = true;
  private String _name;
  private String _description;
  private boolean _extension;
  private String _columnName;
  private boolean _exportable;
  private boolean _writable;
  private boolean _localized;
  private boolean _deprecated;
  private boolean _triggersValidation;
  private boolean _overwrittenOnLoad;
  private EntityRef _targetEntity;
  /**
   * Kept as the raw attribute text, like _length, and nothing here parses it or checks it against
   * _type.
   */
  private String _default;
  private boolean _nonNull;
  private boolean _inUniqueIndex;
  private String _type;
  private String _typeDescription;
  private String _length;
  private boolean _array;
  private String _typeLink;
  private boolean _exportAsID;
  private String _amountPropName;
  private String _currencyPropName;
  private EntityRef _targetTypeList;
  private String _typeFilter;
  /**
   * Created once and final, so getKeyFilters and getTags never return null, and an element with no
   * keyFilter or tag children leaves them empty.
   */
  private final List<KeyFilter> _keyFilters = new ArrayList<KeyFilter>();
  private final List<Tag> _tags = new ArrayList<Tag>();
  
  /**
   * Package-private, so only classes in this package can extend it. Each subclass's implicit
   * public no-arg constructor runs it, and that constructor is what JAXB uses to create the
   * subclass.
   */
  FieldBase() {
    // package private constructor
  }
  
  /**
   * The XML attribute is isVirtualProperty while the JAXB property is virtual. The getter and
   * setter must keep the same property stem for JAXB to treat them as one property.
   */
  @XmlAttribute(name = "isVirtualProperty")
  public boolean isVirtual() {
    return _virtual;
  }
  
  public void setVirtual(boolean virtual) {
    this._virtual = virtual;
  }
  
  @XmlAttribute(name = "isLoadable")
  public boolean isLoadable() {
    return _loadable;
  }
  
  public void setLoadable(boolean loadable) {
    this._loadable = loadable;
  }
  
  @XmlAttribute(name = "columnInDB")
  public boolean isColumnInDB() {
    return _columnInDB;
  }
  
  public void setColumnInDB(boolean columnInDB) {
    this._columnInDB = columnInDB;
  }
  
  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }
  
  public void setName(String name) {
    this._name = name;
  }
  
  @XmlAttribute(name = "description")
  public String getDescription() {
    return _description;
  }
  
  public void setDescription(String description) {
    this._description = description;
  }
  
  @XmlAttribute(name = "isExtension")
  public boolean isExtension() {
    return _extension;
  }
  
  public void setExtension(boolean extension) {
    this._extension = extension;
  }
  
  @XmlAttribute(name = "columnName")
  public String getColumnName() {
    return _columnName;
  }
  
  public void setColumnName(String columnName) {
    this._columnName = columnName;
  }
  
  @XmlAttribute(name = "isExportable")
  public boolean isExportable() {
    return _exportable;
  }
  
  public void setExportable(boolean exportable) {
    this._exportable = exportable;
  }
  
  @XmlAttribute(name = "isWritable")
  public boolean isWritable() {
    return _writable;
  }
  
  public void setWritable(boolean writable) {
    this._writable = writable;
  }
  
  @XmlAttribute(name = "isLocalized")
  public boolean isLocalized() {
    return _localized;
  }
  
  public void setLocalized(boolean localized) {
    this._localized = localized;
  }
  
  @XmlAttribute(name = "isDeprecated")
  public boolean isDeprecated() {
    return _deprecated;
  }
  
  public void setDeprecated(boolean deprecated) {
    this._deprecated = deprecated;
  }
  
  @XmlAttribute(name = "isTriggersValidation")
  public boolean isTriggersValidation() {
    return _triggersValidation;
  }
  
  public void setTriggersValidation(boolean triggersValidation) {
    this._triggersValidation = triggersValidation;
  }
  
  @XmlAttribute(name = "isOverwrittenOnLoad")
  public boolean isOverwrittenOnLoad() {
    return _overwrittenOnLoad;
  }
  
  public void setOverwrittenOnLoad(boolean overwrittenOnLoad) {
    this._overwrittenOnLoad = overwrittenOnLoad;
  }
  
  /**
   * Read from a child element rather than an attribute, so it is qualified with the package
   * namespace, and it stays null when the element is absent.
   */
  @XmlElement(name = "targetEntity")
  public EntityRef getTargetEntity() {
    return _targetEntity;
  }
  
  public void setTargetEntity(EntityRef targetEntity) {
    this._targetEntity = targetEntity;
  }
  
  @XmlAttribute(name = "default")
  public String getDefault() {
    return _default;
  }
  
  /**
   * The parameter has the field's own name, so the explicit this. is what makes the assignment
   * reach the field rather than the parameter.
   */
  public void setDefault(String _default) {
    this._default = _default;
  }
  
  @XmlAttribute(name = "isNonNull")
  public boolean isNonNull() {
    return _nonNull;
  }
  
  public void setNonNull(boolean nonNull) {
    this._nonNull = nonNull;
  }
  
  @XmlAttribute(name = "isInUniqueIndex")
  public boolean isInUniqueIndex() {
    return _inUniqueIndex;
  }
  
  public void setInUniqueIndex(boolean inUniqueIndex) {
    this._inUniqueIndex = inUniqueIndex;
  }
  
  @XmlAttribute(name = "type")
  public String getType() {
    return _type;
  }
  
  public void setType(String type) {
    this._type = type;
  }
  
  @XmlAttribute(name = "typeDescription")
  public String getTypeDescription() {
    return _typeDescription;
  }
  
  public void setTypeDescription(String typeDescription) {
    this._typeDescription = typeDescription;
  }
  
  /**
   * Bound to typeLength and kept as a String, so values stay exactly as written in the XML.
   */
  @XmlAttribute(name = "typeLength")
  public String getLength() {
    return _length;
  }
  
  public void setLength(String length) {
    this._length = length;
  }
  
  /**
   * Maps the isArray attribute to the property derivedArray, and both methods must keep the
   * derivedArray stem so JAXB pairs them.
   */
  @XmlAttribute(name = "isArray")
  public boolean isDerivedArray() {
    return _array;
  }
  
  public void setDerivedArray(boolean array) {
    this._array = array;
  }
  
  @XmlAttribute(name = "typeLink")
  public String getTypeLink() {
    return _typeLink;
  }
  
  public void setTypeLink(String typeLink) {
    this._typeLink = typeLink;
  }
  
  /**
   * The XML name is isExportedAsID while the property is exportAsID.
   */
  @XmlAttribute(name = "isExportedAsID")
  public boolean isExportAsID() {
    return _exportAsID;
  }
  
  public void setExportAsID(boolean exportAsID) {
    this._exportAsID = exportAsID;
  }
  
  @XmlAttribute(name = "amountProperty")
  public String getAmountPropName() {
    return _amountPropName;
  }
  
  public void setAmountPropName(String amountPropName) {
    this._amountPropName = amountPropName;
  }
  
  @XmlAttribute(name = "currencyProperty")
  public String getCurrencyPropName() {
    return _currencyPropName;
  }
  
  public void setCurrencyPropName(String currencyPropName) {
    this._currencyPropName = currencyPropName;
  }
  
  /**
   * Element name is targetTypelist with a lowercase l, the same text as ELEM_TARGET_TYPELIST. It
   * uses the same EntityRef type as targetEntity.
   */
  @XmlElement(name = "targetTypelist")
  public EntityRef getTargetTypeList() {
    return _targetTypeList;
  }
  
  public void setTargetTypeList(EntityRef targetTypeList) {
    this._targetTypeList = targetTypeList;
  }
  
  @XmlAttribute(name = "typeFilter")
  public String getTypeFilter() {
    return _typeFilter;
  }
  
  public void setTypeFilter(String typeFilter) {
    this._typeFilter = typeFilter;
  }
  
  /**
   * Each keyFilter child becomes one entry, in document order. The live list is returned, so
   * whatever a caller adds here is also marshalled.
   */
  @XmlElement(name = "keyFilter")
  public List<KeyFilter> getKeyFilters() {
    return _keyFilters;
  }
  
  @XmlElement(name = "tag")
  public List<Tag> getTags() {
    return _tags;
  }
}
