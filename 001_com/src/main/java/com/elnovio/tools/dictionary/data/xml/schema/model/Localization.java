/*
 * Maps one localization element to a bean for JAXB: the locale code and name come from attributes,
 * the description from a child element.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a typecode's localization element: the name and description in one locale.
 */
public final class Localization {
  /**
   * Each field stays null when its attribute or element is absent.
   */
  private String _localeCode;
  private String _name;
  private String _description;

  @XmlAttribute(name = "localeCode")
  public String getLocaleCode() {
    return _localeCode;
  }

  public void setLocaleCode(String localeCode) {
    _localeCode = localeCode;
  }

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @XmlElement(name = "description")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }
}
