// Stands in for the platform's typecode element: code, name, desc, priority, retired, with its
// category, categorylist and localization children.
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class TypecodeNode implements com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal {
  /** The element in the namespace of the typelist files. */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "typecode");
  private final TypelistNode _parent;
  private final String _code;
  private final String _name;
  private final String _desc;
  private final Integer _priority;
  private final boolean _retired;
  private final boolean _customerExtension;
  private String _identifierCode;
  private final List<CategoryNode> _categories = new ArrayList<>();
  private final List<CategorylistNode> _categoryLists = new ArrayList<>();
  private final List<TypecodelocalizationNode> _localizations = new ArrayList<>();

  public TypecodeNode(TypelistNode parent, Element element, boolean customerExtension) {
    this(parent, XmlElements.attr(element, "code"), XmlElements.attr(element, "name"),
        XmlElements.attr(element, "desc"), parsePriority(parent, element), XmlElements.flag(element, "retired", false),
        customerExtension);
    _identifierCode = XmlElements.attr(element, "identifierCode");
    for (Element category : XmlElements.children(element, "category")) {
      _categories.add(new CategoryNode(category));
    }
    for (Element categoryList : XmlElements.children(element, "categorylist")) {
      _categoryLists.add(new CategorylistNode(categoryList));
    }
    for (Element localization : XmlElements.children(element, "localization")) {
      _localizations.add(new TypecodelocalizationNode(localization));
    }
  }

  /** A typecode with no element, e.g. of a subtype typelist. */
  public TypecodeNode(TypelistNode parent, String code, String name, String desc, Integer priority,
                      boolean retired, boolean customerExtension) {
    _parent = parent;
    _code = code;
    _name = name != null ? name : code;
    _desc = desc;
    _priority = priority;
    _retired = retired;
    _customerExtension = customerExtension;
  }

  private static Integer parsePriority(TypelistNode parent, Element element) {
    String priority = XmlElements.attr(element, "priority");
    try {
      return priority == null ? null : Integer.valueOf(priority);
    } catch (NumberFormatException e) {
      throw new IllegalStateException("Typecode " + XmlElements.attr(element, "code") + " of typelist "
          + parent.getName() + " has priority " + priority + ", which is no number");
    }
  }

  @Override
  public String getIdentifierCode() {
    return _identifierCode;
  }

  public TypelistNode getParent() {
    return _parent;
  }

  public String getCode() {
    return _code;
  }

  /** Its name attribute, else its code. */
  public String getName() {
    return _name;
  }

  public String getDesc() {
    return _desc;
  }

  /** Its priority attribute, or null. */
  public Integer getPriority() {
    return _priority;
  }

  public boolean isRetired() {
    return _retired;
  }

  /** Whether the typecode comes from the customer's configuration (config/extensions). */
  public boolean isCustomerExtension() {
    return _customerExtension;
  }

  public List<CategoryNode> getCategories() {
    return Collections.unmodifiableList(_categories);
  }

  public List<CategorylistNode> getCategoryLists() {
    return Collections.unmodifiableList(_categoryLists);
  }

  /** Its names in other locales; a new list each call. */
  public List<TypecodelocalizationNode> getLocalizations() {
    return new ArrayList<>(_localizations);
  }

  @Override
  public String toString() {
    return _parent.getName() + "." + _code;
  }
}
