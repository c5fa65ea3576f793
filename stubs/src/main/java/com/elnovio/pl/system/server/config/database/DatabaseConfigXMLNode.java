// Stand-in for the platform's node class of the database configuration file
// (config/database-config.xml): a <database-config> element holding <database> elements.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class DatabaseConfigXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "database-config";
  public static final XMLChildListDeclaration<DatabaseXMLNode> DATABASE =
      new XMLChildListDeclaration<>(DatabaseXMLNode.ELEMENT_NAME, DatabaseXMLNode.class);

  public DatabaseConfigXMLNode() {
    super(ELEMENT_NAME);
  }
}
