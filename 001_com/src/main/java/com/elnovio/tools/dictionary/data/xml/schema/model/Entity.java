/*
 * Entity element: adds unique keys, nested subtype entities, event names and a supertype reference
 * to the shared EntityBase shape. The lists are final and created eagerly, so JAXB appends into
 * them through the getters. Subtypes nest recursively, and the reference parser walks them depth
 * first.
 */
package com.elnovio.tools.dictionary.data.xml.schema.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public final class Entity extends EntityBase {
  private final List<UniqueIndex> _uniqueKeys = new ArrayList<UniqueIndex>();
  /**
   * Each subtype element is itself a full Entity, so nesting can go to any depth.
   */
  private final List<Entity> _subtypes = new ArrayList<Entity>();
  private final List<String> _events = new ArrayList<String>();
  private EntityRef _supertype;

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "uniqkey")
  public List<UniqueIndex> getUniqueKeys() {
    return _uniqueKeys;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "subtype")
  public List<Entity> getSubtypes() {
    return _subtypes;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "event")
  public List<String> getEvents() {
    return _events;
  }

  @SuppressWarnings("UnusedDeclaration")
  @XmlElement(name = "superType")
  public EntityRef getSupertype() {
    return _supertype;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setSupertype(EntityRef supertype) {
    _supertype = supertype;
  }
}
