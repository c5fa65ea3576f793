/*
 * JAXB bean for the listName and code XML attributes. The annotations sit on the getters, and the
 * matching setters let the unmarshaller fill the private fields.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

public final class Category {
  private String _listName;
  private String _code;

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "listName")
  public String getListName() {
    return _listName;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setListName(String listName) {
    _listName = listName;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "code")
  public String getCode() {
    return _code;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setCode(String code) {
    _code = code;
  }
}
