// Stand-in for the platform's node class of a <security-zone> of the security zones file: the
// zone's name.
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class SecurityZoneXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "security-zone";
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, true);

  public SecurityZoneXMLNode() {
    super(ELEMENT_NAME);
  }
}
