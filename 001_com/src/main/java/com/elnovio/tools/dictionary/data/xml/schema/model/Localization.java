package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a localization element of a typecode: its name and description in one locale,
 * either of which may be absent.
 */
public final class Localization {

  private String _localeCode;
  private String _name;
  private String _description;

  public Localization() {
  }

  @XmlAttribute(name = "localeCode")
  public String getLocaleCode() {
    return _localeCode;
  }

  public void setLocaleCode(String localeCode) {
    this._localeCode = localeCode;
  }

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  @XmlElement(name = "description")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }
}
