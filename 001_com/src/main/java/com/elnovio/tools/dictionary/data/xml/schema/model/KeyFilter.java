package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a typekey's keyFilter element: the filter name and the typelist it filters by.
 */
public final class KeyFilter {
  private String _name;
  private EntityRef _targetTypeList;

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @XmlElement(name = "targetTypelist")
  public EntityRef getTargetTypeList() {
    return _targetTypeList;
  }

  public void setTargetTypeList(EntityRef targetTypeList) {
    _targetTypeList = targetTypeList;
  }
}
