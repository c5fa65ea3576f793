// Stands in for the platform's node class of the phone data's country codes
// (CountryCodeToRegionCode.xml): a <CountryCodeToRegionCode> holding a <CountryCode> for each
// calling code, with the regions that use it. The phone nodes are in the namespace of phone.xsd.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import javax.xml.namespace.QName;

public class CountryCodeToRegionCodeNode extends PLXMLNode {
  public static final String NAMESPACE = "http://elnovio.com/phone";
  public static final String ELEMENT_NAME = "CountryCodeToRegionCode";
  public static final XMLChildListDeclaration<CountryCodeNode> COUNTRY_CODES =
      new XMLChildListDeclaration<>(CountryCodeNode.ELEMENT_NAME, CountryCodeNode.class);

  public CountryCodeToRegionCodeNode() {
    super(new QName(NAMESPACE, ELEMENT_NAME));
  }
}
