// Stand-in for the platform's node class of a <param> of the server configuration: a named value.
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class Param extends PLXMLNode {
  public static final String ELEMENT_NAME = "param";
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, true);
  public static final XMLAttributeDeclaration<String> VALUE = new XMLAttributeDeclaration<>("value", String.class, true);

  public Param() {
    super(ELEMENT_NAME);
  }
}
