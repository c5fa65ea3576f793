// Stands in for the platform's node class of a region in the phone data: a <RegionCode> with the
// region's two-letter code (e.g. GB).
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import javax.xml.namespace.QName;

public class RegionCodeNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "RegionCode";
  public static final XMLAttributeDeclaration<String> REGION_CODE = new XMLAttributeDeclaration<>("regionCode", String.class, true);

  public RegionCodeNode() {
    super(new QName(CountryCodeToRegionCodeNode.NAMESPACE, ELEMENT_NAME));
  }
}
