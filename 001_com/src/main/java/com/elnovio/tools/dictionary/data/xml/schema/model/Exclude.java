/*
 * JAXB bean carrying a single code XML attribute, mapped on the getter and filled through the
 * setter.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

public final class Exclude {
  private String _code;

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
