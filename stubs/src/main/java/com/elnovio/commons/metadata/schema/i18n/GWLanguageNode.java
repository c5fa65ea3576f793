// Stands in for the platform's node class of a language (config/locale/<code>/language.xml): a
// <GWLanguage> with its code, name and typecode, and how its text sorts and is searched.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;

public class GWLanguageNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "GWLanguage";
  public static final XMLAttributeDeclaration<String> CODE = new XMLAttributeDeclaration<>("code", String.class, true);
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, false);
  public static final XMLAttributeDeclaration<String> TYPECODE = new XMLAttributeDeclaration<>("typecode", String.class, false);
  public static final XMLChildElementDeclaration<CollationNode> SORT_COLLATION =
      new XMLChildElementDeclaration<>("SortCollation", CollationNode.class);
  public static final XMLChildElementDeclaration<CollationNode> LINGUISTIC_SEARCH_COLLATION =
      new XMLChildElementDeclaration<>("LinguisticSearchCollation", CollationNode.class);

  public GWLanguageNode() {
    super(ELEMENT_NAME);
  }
}
