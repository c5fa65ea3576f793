package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a uniqkey element: the index's name and the names of its columns, in key order.
 */
public final class UniqueIndex {

  private String _name;
  private final List<String> _columns = new ArrayList<String>();

  public UniqueIndex() {
  }

  @XmlAttribute(name = "indexName")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  @XmlElement(name = "indexColumn")
  public List<String> getColumns() {
    return _columns;
  }
}
