package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB model of a tag element of a field. The value is null when the tag has none.
 */
public final class Tag {

  private String _name;
  private String _value;

  public Tag() {
  }

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  @XmlAttribute(name = "value")
  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    this._value = value;
  }
}
