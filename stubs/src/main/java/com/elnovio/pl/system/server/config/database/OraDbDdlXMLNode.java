// Stand-in for the platform's node class of the Oracle DDL options of a database upgrade: its
// tablespaces and large object storage.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;

public class OraDbDdlXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "ora-db-ddl";
  public static final XMLChildElementDeclaration<TablespacesXMLNode> TABLESPACES =
      new XMLChildElementDeclaration<>(TablespacesXMLNode.ELEMENT_NAME, TablespacesXMLNode.class);
  public static final XMLChildElementDeclaration<OraLobsXMLNode> ORA_LOBS =
      new XMLChildElementDeclaration<>(OraLobsXMLNode.ELEMENT_NAME, OraLobsXMLNode.class);

  public OraDbDdlXMLNode() {
    super(ELEMENT_NAME);
  }
}
