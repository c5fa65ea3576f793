// Stands in for the platform's node class of a language's collation (<SortCollation>,
// <LinguisticSearchCollation>): how strongly text is told apart, e.g. primary (letters only),
// secondary (accents too) or tertiary (case too).
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class CollationNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> STRENGTH = new XMLAttributeDeclaration<>("strength", String.class, true);

  public CollationNode(String elementName) {
    super(elementName);
  }
}
