// Stand-in for the platform's node class of how a database is upgraded: schema checks, dropped
// columns, DDL parallelism and the DDL options of each database kind.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;

public class UpgradeXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "upgrade";
  public static final XMLAttributeDeclaration<Boolean> VERIFYSCHEMA = new XMLAttributeDeclaration<>("verifyschema", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> DEFERDROPCOLUMNS = new XMLAttributeDeclaration<>("deferdropcolumns", Boolean.class, false);
  public static final XMLAttributeDeclaration<Integer> DEGREE_OF_PARALLELISM_FOR_DDL = new XMLAttributeDeclaration<>("degree-of-parallelism-for-ddl", Integer.class, false);
  public static final XMLChildElementDeclaration<OraDbDdlXMLNode> ORA_DB_DDL =
      new XMLChildElementDeclaration<>(OraDbDdlXMLNode.ELEMENT_NAME, OraDbDdlXMLNode.class);
  public static final XMLChildElementDeclaration<MssqlDbDdlXMLNode> MSSQL_DB_DDL =
      new XMLChildElementDeclaration<>(MssqlDbDdlXMLNode.ELEMENT_NAME, MssqlDbDdlXMLNode.class);

  public UpgradeXMLNode() {
    super(ELEMENT_NAME);
  }

  public OraDbDdlXMLNode getOraDbDdlXMLNode() {
    return getChildElement(ORA_DB_DDL);
  }

  public MssqlDbDdlXMLNode getMssqlDbDdlXMLNode() {
    return getChildElement(MSSQL_DB_DDL);
  }
}
