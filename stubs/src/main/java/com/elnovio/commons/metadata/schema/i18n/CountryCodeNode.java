// Stands in for the platform's node class of a calling code in the phone data: a <CountryCode>
// with the code (e.g. 44) and a <RegionCode> for each region that uses it, the main one first.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import javax.xml.namespace.QName;

public class CountryCodeNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "CountryCode";
  public static final XMLAttributeDeclaration<String> COUNTRY_CODE = new XMLAttributeDeclaration<>("countryCode", String.class, true);
  public static final XMLChildListDeclaration<RegionCodeNode> REGION_CODES =
      new XMLChildListDeclaration<>(RegionCodeNode.ELEMENT_NAME, RegionCodeNode.class);

  public CountryCodeNode() {
    super(new QName(CountryCodeToRegionCodeNode.NAMESPACE, ELEMENT_NAME));
  }
}
