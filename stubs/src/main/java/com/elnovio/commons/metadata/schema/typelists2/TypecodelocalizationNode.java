// Stands in for the platform's localization element of a typecode: its name and description
// (name, desc attributes) in a locale (locale attribute).
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader2.XmlElements;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class TypecodelocalizationNode {
  /** The element in the namespace of the typelist files. */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "localization");
  private final String _locale;
  private final String _name;
  private final String _desc;

  public TypecodelocalizationNode(Element element) {
    _locale = XmlElements.attr(element, "locale");
    _name = XmlElements.attr(element, "name");
    _desc = XmlElements.attr(element, "desc");
  }

  public String getLocale() {
    return _locale;
  }

  public String getName() {
    return _name;
  }

  public String getDesc() {
    return _desc;
  }
}
