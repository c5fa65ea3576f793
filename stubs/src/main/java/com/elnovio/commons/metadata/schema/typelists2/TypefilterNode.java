// Stands in for the platform's typefilter element of a typelist: a named subset of its typecodes,
// given by categories, include and exclude children.
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class TypefilterNode {
  private final String _name;
  private final String _desc;
  private final List<CategoryNode> _categories = new ArrayList<>();
  private final List<IncludeNode> _includes = new ArrayList<>();
  private final List<ExcludeNode> _excludes = new ArrayList<>();

  public TypefilterNode(Element element) {
    _name = XmlElements.attr(element, "name");
    _desc = XmlElements.attr(element, "desc");
    for (Element category : XmlElements.children(element, "category")) {
      _categories.add(new CategoryNode(category));
    }
    for (Element include : XmlElements.children(element, "include")) {
      _includes.add(new IncludeNode(include));
    }
    for (Element exclude : XmlElements.children(element, "exclude")) {
      _excludes.add(new ExcludeNode(exclude));
    }
  }

  public String getName() {
    return _name;
  }

  public String getDesc() {
    return _desc;
  }

  public List<CategoryNode> getCategories() {
    return Collections.unmodifiableList(_categories);
  }

  public List<IncludeNode> getIncludes() {
    return Collections.unmodifiableList(_includes);
  }

  public List<ExcludeNode> getExcludes() {
    return Collections.unmodifiableList(_excludes);
  }
}
