// Stand-in for the platform's node class of the SQL Server file groups of a database's logical table
// groups (the attributes of TablespacesXMLNode).
package com.elnovio.pl.system.server.config.database;

public class MssqlFilegroupsXMLNode extends TablespacesXMLNode {
  public static final String ELEMENT_NAME = "mssql-filegroups";

  public MssqlFilegroupsXMLNode() {
    super(ELEMENT_NAME);
  }
}
