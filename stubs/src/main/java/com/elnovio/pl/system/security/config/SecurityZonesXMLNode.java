// Stand-in for the platform's node class of the security zones file
// (config/security/security-zones.xml): a <security-zones> element holding the security zones.
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class SecurityZonesXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "security-zones";
  public static final XMLChildListDeclaration<SecurityZoneXMLNode> SECURITY_ZONE =
      new XMLChildListDeclaration<>(SecurityZoneXMLNode.ELEMENT_NAME, SecurityZoneXMLNode.class);

  public SecurityZonesXMLNode() {
    super(ELEMENT_NAME);
  }
}
