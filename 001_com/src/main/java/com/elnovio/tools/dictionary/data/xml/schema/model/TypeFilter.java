/*
 * Maps one typefilter element to a bean for JAXB: the name as an attribute, and the description
 * and each repeated category, include and exclude as child elements.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model of a typelist's typefilter: its name and description, and the categories, included
 * codes and excluded codes that make up the filter.
 */
public final class TypeFilter {
  private String _name;
  private String _description;
  /**
   * These lists are final and created up front, so each getter returns a non-null list, empty when
   * the filter names none; JAXB fills the same lists the getters hand out.
   */
  private final List<Category> _categories = new ArrayList<Category>();
  private final List<Include> _includes = new ArrayList<Include>();
  private final List<Exclude> _excludes = new ArrayList<Exclude>();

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
