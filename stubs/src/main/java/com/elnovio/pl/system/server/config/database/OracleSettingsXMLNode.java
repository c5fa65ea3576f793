// Stand-in for the platform's node class of the Oracle settings of a database.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.XMLAttributeDeclaration;

public class OracleSettingsXMLNode extends DBMSSettingsXMLNodeBase {
  public static final String ELEMENT_NAME = "oracle-settings";
  public static final XMLAttributeDeclaration<Boolean> DB_RESOURCE_MGR_CANCEL_SQL = new XMLAttributeDeclaration<>("db-resource-mgr-cancel-sql", Boolean.class, false);
  public static final XMLAttributeDeclaration<String> STORED_OUTLINE_CATEGORY = new XMLAttributeDeclaration<>("stored-outline-category", String.class, false);
  public static final XMLAttributeDeclaration<Boolean> QUERY_REWRITE = new XMLAttributeDeclaration<>("query-rewrite", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> STATISTICS_LEVEL_ALL = new XMLAttributeDeclaration<>("statistics-level-all", Boolean.class, false);

  public OracleSettingsXMLNode() {
    super(ELEMENT_NAME);
  }
}
