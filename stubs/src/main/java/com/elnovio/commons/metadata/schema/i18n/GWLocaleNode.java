// Stands in for the platform's node class of a locale (<GWLocale code="en_US">) in its
// localization file, with the patterns (java.text.SimpleDateFormat) in which its users write dates
// and times: <DateFormat short="MM/dd/yyyy" medium="MMM d, yyyy" long="MMMM d, yyyy"/> and
// <TimeFormat short="h:mm a" medium="h:mm:ss a"/>, each attribute optional.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;

import java.util.ArrayList;
import java.util.List;

public class GWLocaleNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "GWLocale";
  public static final XMLAttributeDeclaration<String> CODE = new XMLAttributeDeclaration<>("code", String.class, true);
  public static final XMLChildElementDeclaration<PLXMLNode> DATE_FORMAT = new XMLChildElementDeclaration<>("DateFormat", PLXMLNode.class);
  public static final XMLChildElementDeclaration<PLXMLNode> TIME_FORMAT = new XMLChildElementDeclaration<>("TimeFormat", PLXMLNode.class);
  private static final String[] STYLES = {"short", "medium", "long"};

  public GWLocaleNode() {
    super(ELEMENT_NAME);
  }

  public String getCode() {
    return getAttributeValue(CODE);
  }

  /** The date patterns given, short first. */
  public List<String> getDatePatterns() {
    return patterns(getChildElement(DATE_FORMAT));
  }

  /** The time patterns given, short first. */
  public List<String> getTimePatterns() {
    return patterns(getChildElement(TIME_FORMAT));
  }

  private static List<String> patterns(PLXMLNode format) {
    List<String> patterns = new ArrayList<>();
    for (String style : STYLES) {
      if (format != null && format.getAttributeValue(style) != null) {
        patterns.add(format.getAttributeValue(style));
      }
    }
    return patterns;
  }
}
