/*
 * JAXB binding for an element that carries just a code attribute, with the public no-arg
 * constructor that JAXB needs.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

public final class Include {

  private String _code;
  
  public Include() {
  }
  
  @XmlAttribute(name = "code")
  public String getCode() {
    return _code;
  }
  
  public void setCode(String code) {
    this._code = code;
  }
}
