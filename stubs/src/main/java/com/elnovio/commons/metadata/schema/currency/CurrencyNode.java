// Stands in for the platform's node class of a currency file (config/currencies/<code>/currency.xml):
// a <Currency> holding the <CurrencyType> it defines.
package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class CurrencyNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "Currency";
  public static final XMLChildListDeclaration<CurrencyTypeNode> CURRENCY_TYPES =
      new XMLChildListDeclaration<>(CurrencyTypeNode.ELEMENT_NAME, CurrencyTypeNode.class);

  public CurrencyNode() {
    super(ELEMENT_NAME);
  }
}
