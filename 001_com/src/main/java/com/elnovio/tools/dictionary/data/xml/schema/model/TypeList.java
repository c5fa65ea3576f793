/*
 * JAXB binding for a typelist definition: the id, tableName and isFinal attributes, repeated
 * typecode and typefilter child elements, and a description element. Unlike FieldBase, it reads
 * description from a child element rather than an attribute. Both lists are final and have only
 * getters, so JAXB appends each child in document order, and the lists are never null.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public final class TypeList {

  private String _id;
  private String _tableName;
  private boolean _final;
  
  private final List<TypeCode> _typeCodes = new ArrayList<TypeCode>();
  private final List<TypeFilter> _typeFilters = new ArrayList<TypeFilter>();

  private String _description;

  public TypeList() {
  }
  
  @XmlAttribute(name = "id")
  public String getId() {
    return _id;
  }
  
  public void setId(String id) {
    this._id = id;
  }

  @XmlAttribute(name = "tableName")
  public String getTableName() {
    return _tableName;
  }

  public void setTableName(String tableName) {
    this._tableName = tableName;
  }

  @XmlAttribute(name = "isFinal")
  public boolean isFinal() {
    return _final;
  }

  /**
   * The parameter is named isFinal because final is a keyword. The JAXB property is still final,
   * bound to the isFinal attribute.
   */
  public void setFinal(boolean isFinal) {
    this._final = isFinal;
  }

  @XmlElement(name = "typecode")
  public List<TypeCode> getTypeCodes() {
    return _typeCodes;
  }

  @XmlElement(name = "typefilter")
  public List<TypeFilter> getTypeFilters() {
    return _typeFilters;
  }

  @XmlElement(name = "description")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }
}
