// Stand-in for the platform's node class of a database reached through a data source of the server's
// JNDI directory.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class JndiConnectionPoolXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "jndi-connection-pool";
  public static final XMLAttributeDeclaration<String> JNDI_DATASOURCE_NAME = new XMLAttributeDeclaration<>("jndi-datasource-name", String.class, false);

  public JndiConnectionPoolXMLNode() {
    super(ELEMENT_NAME);
  }
}
