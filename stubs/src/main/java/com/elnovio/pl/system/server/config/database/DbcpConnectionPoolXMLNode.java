// Stand-in for the platform's node class of a database's <dbcp-connection-pool>: the JDBC URL of
// the database and how long, in milliseconds, to wait for a pooled connection.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class DbcpConnectionPoolXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "dbcp-connection-pool";
  public static final XMLAttributeDeclaration<String> JDBC_URL = new XMLAttributeDeclaration<>("jdbc-url", String.class, true);
  public static final XMLAttributeDeclaration<Long> MAX_WAIT = new XMLAttributeDeclaration<>("max-wait", Long.class, false);

  public DbcpConnectionPoolXMLNode() {
    super(ELEMENT_NAME);
  }
}
