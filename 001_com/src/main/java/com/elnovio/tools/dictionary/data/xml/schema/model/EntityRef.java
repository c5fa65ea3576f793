/*
 * Holds an idref attribute naming another element by its id, as used for supertype and delegate-to
 * links.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;

public final class EntityRef {
  private String _idRef;

  @SuppressWarnings("UnusedDeclaration")
  @XmlAttribute(name = "idref")
  public String getIdRef() {
    return _idRef;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setIdRef(String idRef) {
    _idRef = idRef;
  }
}
