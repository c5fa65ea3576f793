// Stands in for the platform's node class of a currency: a <CurrencyType> with its ISO code, its
// description and the number of decimal places its amounts are stored with.
package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class CurrencyTypeNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "CurrencyType";
  public static final XMLAttributeDeclaration<String> CODE = new XMLAttributeDeclaration<>("code", String.class, true);
  public static final XMLAttributeDeclaration<String> DESC = new XMLAttributeDeclaration<>("desc", String.class, false);
  public static final XMLAttributeDeclaration<Integer> STORAGE_SCALE = new XMLAttributeDeclaration<>("storageScale", Integer.class, false);

  public CurrencyTypeNode() {
    super(ELEMENT_NAME);
  }
}
