// Stand-in for the platform's node class of a <tablegroup> of the server configuration: a group of
// tables, for the environment its env attribute names.
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class Tablegroup extends PLXMLNode {
  public static final String ELEMENT_NAME = "tablegroup";
  public static final XMLAttributeDeclaration<String> ENV = new XMLAttributeDeclaration<>("env", String.class, false);

  public Tablegroup() {
    super(ELEMENT_NAME);
  }
}
