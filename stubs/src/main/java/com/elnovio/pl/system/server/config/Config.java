// Stand-in for the platform's node class of the server configuration file (config/config.xml): a
// <config> element holding <param> elements.
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class Config extends PLXMLNode {
  public static final String ELEMENT_NAME = "config";
  public static final XMLChildListDeclaration<Param> PARAM = new XMLChildListDeclaration<>("param", Param.class);

  public Config() {
    super(ELEMENT_NAME);
  }
}
