// Stands in for the platform's node class of the calling codes that have alternate number formats
// (AlternateFormatsCountryCode.xml): an <AlternateFormatsCountryCode> holding a <CountryCode> each.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import javax.xml.namespace.QName;

public class AlternateFormatsCountryCodeNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "AlternateFormatsCountryCode";
  public static final XMLChildListDeclaration<CountryCodeNode> COUNTRY_CODES =
      new XMLChildListDeclaration<>(CountryCodeNode.ELEMENT_NAME, CountryCodeNode.class);

  public AlternateFormatsCountryCodeNode() {
    super(new QName(CountryCodeToRegionCodeNode.NAMESPACE, ELEMENT_NAME));
  }
}
