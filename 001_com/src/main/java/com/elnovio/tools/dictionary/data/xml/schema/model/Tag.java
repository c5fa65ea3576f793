package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB model of a field's tag element; value is absent for tags without one.
 */
public final class Tag {
  private String _name;
  private String _value;

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @XmlAttribute(name = "value")
  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    _value = value;
  }
}
