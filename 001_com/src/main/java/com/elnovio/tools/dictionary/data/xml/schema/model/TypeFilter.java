package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a typefilter element: its name, description, and the categories, includes and
 * excludes that select its typecodes.
 */
public final class TypeFilter {

  private String _name;
  private String _description;
  private final List<Category> _categories = new ArrayList<Category>();
  private final List<Include> _includes = new ArrayList<Include>();
  private final List<Exclude> _excludes = new ArrayList<Exclude>();

  public TypeFilter() {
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

  @XmlElement(name = "category")
  public List<Category> getCategories() {
    return _categories;
  }

  @XmlElement(name = "include")
  public List<Include> getIncludes() {
    return _includes;
  }

  @XmlElement(name = "exclude")
  public List<Exclude> getExcludes() {
    return _excludes;
  }
}
