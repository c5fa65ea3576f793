package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a typecode element. The priority reads -1 when absent, as the writer leaves it out
 * for a typecode without one; the flags read false when absent.
 */
public final class TypeCode {

  private String _name;
  private String _code;
  private int _priority = -1;
  private boolean _extension;
  private boolean _retired;
  private String _description;
  private final List<Category> _categories = new ArrayList<Category>();
  private final List<Localization> _localizations = new ArrayList<Localization>();

  public TypeCode() {
  }

  @XmlAttribute(name = "name")
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  @XmlAttribute(name = "code")
  public String getCode() {
    return _code;
  }

  public void setCode(String code) {
    this._code = code;
  }

  @XmlAttribute(name = "priority")
  public int getPriority() {
    return _priority;
  }

  public void setPriority(int priority) {
    this._priority = priority;
  }

  @XmlAttribute(name = "isExtension")
  public boolean isExtension() {
    return _extension;
  }

  public void setExtension(boolean extension) {
    this._extension = extension;
  }

  @XmlAttribute(name = "isRetired")
  public boolean isRetired() {
    return _retired;
  }

  public void setRetired(boolean retired) {
    this._retired = retired;
  }

  @XmlElement(name = "description")
  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }

  @XmlElement(name = "category")
  public List<Category> getCategories() {
    return _categories;
  }

  @XmlElement(name = "localization")
  public List<Localization> getLocalizations() {
    return _localizations;
  }
}
