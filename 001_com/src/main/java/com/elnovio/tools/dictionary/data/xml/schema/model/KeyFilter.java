package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a keyFilter element of a typekey: the filtering typekey's path and its typelist.
 */
public final class KeyFilter {

  private String _name;
  private EntityRef _targetTypeList;

  public KeyFilter() {
  }

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  @XmlElement(name = "targetTypelist")
  public EntityRef getTargetTypeList() {
    return _targetTypeList;
  }

  public void setTargetTypeList(EntityRef targetTypeList) {
    this._targetTypeList = targetTypeList;
  }
}
