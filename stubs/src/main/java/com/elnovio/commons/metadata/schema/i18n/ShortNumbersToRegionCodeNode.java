// Stands in for the platform's node class of the regions that have short numbers
// (ShortNumbersRegionCode.xml): a <ShortNumbersToRegionCode> holding a <RegionCode> each.
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import javax.xml.namespace.QName;

public class ShortNumbersToRegionCodeNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "ShortNumbersToRegionCode";
  public static final XMLChildListDeclaration<RegionCodeNode> REGION_CODES =
      new XMLChildListDeclaration<>(RegionCodeNode.ELEMENT_NAME, RegionCodeNode.class);

  public ShortNumbersToRegionCodeNode() {
    super(new QName(CountryCodeToRegionCodeNode.NAMESPACE, ELEMENT_NAME));
  }
}
