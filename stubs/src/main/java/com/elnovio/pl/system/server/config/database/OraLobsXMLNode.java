// Stand-in for the platform's node class of how an Oracle database stores its large objects.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class OraLobsXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "ora-lobs";
  public static final XMLAttributeDeclaration<OracleLobType> ORACLE_LOB_TYPE = new XMLAttributeDeclaration<>("oracle-lob-type", OracleLobType.class, false);

  public OraLobsXMLNode() {
    super(ELEMENT_NAME);
  }
}
