// Stand-in for the platform's <database> element of a database configuration: its dbtype and the
// jdbc-url and max-wait of its <dbcp-connection-pool>.
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;

public class DatabaseXMLNode {
  private final DBType _dbType;
  private final String _jdbcUrl;
  private final long _maxWait;

  public DatabaseXMLNode(DBType dbType, String jdbcUrl, long maxWait) {
    _dbType = dbType;
    _jdbcUrl = jdbcUrl;
    _maxWait = maxWait;
  }

  public DBType getDbType() {
    return _dbType;
  }

  public String getJdbcUrl() {
    return _jdbcUrl;
  }

  /** Milliseconds to wait for a pooled connection. */
  public long getMaxWait() {
    return _maxWait;
  }
}
