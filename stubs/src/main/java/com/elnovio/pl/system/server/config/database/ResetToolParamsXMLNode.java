// Stand-in for the platform's node class of what the database reset tool needs to make a database anew.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class ResetToolParamsXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "reset-tool-params";
  public static final XMLAttributeDeclaration<String> COLLATION = new XMLAttributeDeclaration<>("collation", String.class, false);
  public static final XMLAttributeDeclaration<String> DB2_INSTANCE = new XMLAttributeDeclaration<>("db2-instance", String.class, false);
  public static final XMLAttributeDeclaration<String> ORACLE_TNSNAMES = new XMLAttributeDeclaration<>("oracle-tnsnames", String.class, false);
  public static final XMLAttributeDeclaration<String> SYSTEM_USERNAME = new XMLAttributeDeclaration<>("system-username", String.class, false);
  public static final XMLAttributeDeclaration<String> SYSTEM_PASSWORD = new XMLAttributeDeclaration<>("system-password", String.class, false);

  public ResetToolParamsXMLNode() {
    super(ELEMENT_NAME);
  }
}
