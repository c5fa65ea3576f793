// Stands in for the platform's metadata of one typelist: the root element of its typelist file
// (.tti: name, desc, final) with the typecodes and typefilters of its extensions merged in (.tix of
// the platform's modules, .ttx of the customer's config/extensions). Made by MetadataLoader.
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class TypelistNode {
  private final String _name;
  private final String _desc;
  private final boolean _final;
  private final boolean _subtype;
  private String _javaClass;
  private final Map<String, TypecodeNode> _typecodes = new LinkedHashMap<>();
  private final List<TypefilterNode> _typefilters = new ArrayList<>();

  public TypelistNode(Element root, boolean customerExtension) {
    this(XmlElements.attr(root, "name"), XmlElements.attr(root, "desc"), XmlElements.flag(root, "final", false), false);
    _javaClass = XmlElements.attr(root, "javaClass");
    extend(root, customerExtension);
  }

  /** A typelist with no file, e.g. the subtype typelist of an entity hierarchy. */
  public TypelistNode(String name, String desc, boolean isFinal) {
    this(name, desc, isFinal, true);
  }

  private TypelistNode(String name, String desc, boolean isFinal, boolean subtype) {
    _name = name;
    _desc = desc;
    _final = isFinal;
    _subtype = subtype;
  }

  /** Adds the typecodes and typefilters of a typelist file's or extension's root. */
  public void extend(Element root, boolean customerExtension) {
    for (Element typecode : XmlElements.children(root, "typecode")) {
      addTypecode(new TypecodeNode(this, typecode, customerExtension));
    }
    for (Element typefilter : XmlElements.children(root, "typefilter")) {
      _typefilters.add(new TypefilterNode(typefilter));
    }
  }

  public void addTypecode(TypecodeNode typecode) {
    if (typecode.getCode() == null) {
      throw new IllegalStateException("A typecode of typelist " + _name + " has no code");
    }
    if (_typecodes.put(typecode.getCode().toLowerCase(), typecode) != null) {
      throw new IllegalStateException("Typecode " + typecode.getCode() + " of typelist " + _name + " is defined twice");
    }
  }

  public String getName() {
    return _name;
  }

  public String getDesc() {
    return _desc;
  }

  public boolean isFinal() {
    return _final;
  }

  /** Whether it is the typelist of an entity hierarchy's subtypes. */
  public boolean isSubtype() {
    return _subtype;
  }

  /** The Java class the code generators write for it (its javaClass attribute), or null. */
  public String getJavaClassName() {
    return _javaClass;
  }

  public void setJavaClassName(String javaClass) {
    _javaClass = javaClass;
  }

  /** Its typecodes in their files' order; a new list each call. */
  public List<TypecodeNode> getTypecodes() {
    return new ArrayList<>(_typecodes.values());
  }

  /** The typecode of that code (any case), or null. */
  public TypecodeNode getTypecode(String code) {
    return _typecodes.get(code.toLowerCase());
  }

  public List<TypefilterNode> getTypefilters() {
    return new ArrayList<>(_typefilters);
  }

  @Override
  public String toString() {
    return _name;
  }
}
