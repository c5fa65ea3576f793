// Stand-in for the platform's database kinds, named in a database configuration by its dbtype.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

public enum DBType {
  H2("h2"),
  ORACLE("oracle"),
  SQL_SERVER("sqlserver");

  private final String _code;

  DBType(String code) {
    _code = code;
  }

  /** The kind that a dbtype attribute names. */
  public static DBType fromCode(String code) {
    for (DBType type : values()) {
      if (type._code.equalsIgnoreCase(code)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown database type: " + code);
  }

  /** The kind of the database configuration in force. */
  public static DBType getCurrentType() {
    DatabaseXMLNode config = DatabaseDependencies.getDatabaseXMLNode();
    if (config == null) {
      throw new IllegalStateException("No database is configured");
    }
    return config.getDbType();
  }

  public boolean isSQLServer() {
    return this == SQL_SERVER;
  }
}
