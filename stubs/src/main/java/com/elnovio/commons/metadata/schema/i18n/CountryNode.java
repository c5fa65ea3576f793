// Stands in for the platform's node class of a country (config/geodata/<code>/country.xml): a
// <Country> with its ISO code, name and currency.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class CountryNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "Country";
  public static final XMLAttributeDeclaration<String> CODE = new XMLAttributeDeclaration<>("code", String.class, true);
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, false);
  public static final XMLAttributeDeclaration<String> CURRENCY = new XMLAttributeDeclaration<>("currency", String.class, false);

  public CountryNode() {
    super(ELEMENT_NAME);
  }
}
