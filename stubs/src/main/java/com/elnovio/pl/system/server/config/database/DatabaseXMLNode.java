// Stand-in for the platform's <database> element of a database configuration: its dbtype and the
// jdbc-url and max-wait of its <dbcp-connection-pool>. As a node class it declares the attributes and
// the child elements that the configuration gives a database.
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;

public class DatabaseXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "database";
  public static final XMLAttributeDeclaration<String> NAME = new XMLAttributeDeclaration<>("name", String.class, false);
  /** The database kind by its code, e.g. h2 (see DBType.fromCode). */
  public static final XMLAttributeDeclaration<String> DBTYPE = new XMLAttributeDeclaration<>("dbtype", String.class, true);
  public static final XMLAttributeDeclaration<Boolean> PRINTCOMMANDS = new XMLAttributeDeclaration<>("printcommands", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> CHECKER = new XMLAttributeDeclaration<>("checker", Boolean.class, false);
  public static final XMLAttributeDeclaration<String> ENV = new XMLAttributeDeclaration<>("env", String.class, false);
  public static final XMLAttributeDeclaration<Boolean> AUTOUPGRADE = new XMLAttributeDeclaration<>("autoupgrade", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> ADDFOREIGNKEYS = new XMLAttributeDeclaration<>("addforeignkeys", Boolean.class, false);
  public static final XMLChildElementDeclaration<DbcpConnectionPoolXMLNode> DBCP_CONNECTION_POOL =
      new XMLChildElementDeclaration<>(DbcpConnectionPoolXMLNode.ELEMENT_NAME, DbcpConnectionPoolXMLNode.class);
  public static final XMLChildElementDeclaration<JndiConnectionPoolXMLNode> JNDI_CONNECTION_POOL =
      new XMLChildElementDeclaration<>(JndiConnectionPoolXMLNode.ELEMENT_NAME, JndiConnectionPoolXMLNode.class);
  public static final XMLChildElementDeclaration<UpgradeXMLNode> UPGRADE =
      new XMLChildElementDeclaration<>(UpgradeXMLNode.ELEMENT_NAME, UpgradeXMLNode.class);
  public static final XMLChildElementDeclaration<DatabasestatisticsXMLNode> DATABASESTATISTICS =
      new XMLChildElementDeclaration<>(DatabasestatisticsXMLNode.ELEMENT_NAME, DatabasestatisticsXMLNode.class);
  public static final XMLChildElementDeclaration<OracleSettingsXMLNode> ORACLE_SETTINGS =
      new XMLChildElementDeclaration<>(OracleSettingsXMLNode.ELEMENT_NAME, OracleSettingsXMLNode.class);
  public static final XMLChildElementDeclaration<SqlserverSettingsXMLNode> SQLSERVER_SETTINGS =
      new XMLChildElementDeclaration<>(SqlserverSettingsXMLNode.ELEMENT_NAME, SqlserverSettingsXMLNode.class);

  private final DBType _dbType;
  private final String _jdbcUrl;
  private final long _maxWait;

  public DatabaseXMLNode(DBType dbType, String jdbcUrl, long maxWait) {
    super(ELEMENT_NAME);
    _dbType = dbType;
    _jdbcUrl = jdbcUrl;
    _maxWait = maxWait;
  }

  /** A database element being written: its attributes and children are set one by one. */
  public DatabaseXMLNode() {
    this(null, null, 0);
  }

  /** The kind given when the node was made, else the one its dbtype attribute names. */
  public DBType getDbType() {
    return _dbType != null ? _dbType : DBType.fromCode(getAttributeValue(DBTYPE));
  }

  public String getJdbcUrl() {
    return _jdbcUrl;
  }

  /** Milliseconds to wait for a pooled connection. */
  public long getMaxWait() {
    return _maxWait;
  }
}
