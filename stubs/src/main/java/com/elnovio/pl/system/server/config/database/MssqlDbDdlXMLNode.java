// Stand-in for the platform's node class of the SQL Server DDL options of a database upgrade: its
// file groups.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildElementDeclaration;

public class MssqlDbDdlXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "mssql-db-ddl";
  public static final XMLChildElementDeclaration<MssqlFilegroupsXMLNode> MSSQL_FILEGROUPS =
      new XMLChildElementDeclaration<>(MssqlFilegroupsXMLNode.ELEMENT_NAME, MssqlFilegroupsXMLNode.class);

  public MssqlDbDdlXMLNode() {
    super(ELEMENT_NAME);
  }
}
