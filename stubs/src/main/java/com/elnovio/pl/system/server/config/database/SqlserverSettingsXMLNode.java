// Stand-in for the platform's node class of the SQL Server settings of a database.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.XMLAttributeDeclaration;

public class SqlserverSettingsXMLNode extends DBMSSettingsXMLNodeBase {
  public static final String ELEMENT_NAME = "sqlserver-settings";
  public static final XMLAttributeDeclaration<Boolean> UNICODECOLUMNS = new XMLAttributeDeclaration<>("unicodecolumns", Boolean.class, false);
  public static final XMLAttributeDeclaration<Integer> JDBC_TRACE_LEVEL = new XMLAttributeDeclaration<>("jdbc-trace-level", Integer.class, false);
  public static final XMLAttributeDeclaration<String> JDBC_TRACE_FILE = new XMLAttributeDeclaration<>("jdbc-trace-file", String.class, false);

  public SqlserverSettingsXMLNode() {
    super(ELEMENT_NAME);
  }
}
