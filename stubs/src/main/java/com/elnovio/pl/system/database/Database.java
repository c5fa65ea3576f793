// Stand-in for the platform's database: it opens the configured database through a connection pool
// of the served H2 driver and checks that it answers.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

public final class Database {
  private final ConnectionPool _connectionPool;

  private Database(ConnectionPool connectionPool) {
    _connectionPool = connectionPool;
  }

  public static Database open(DatabaseXMLNode config) throws SQLException {
    JdbcConnectionPool pool = JdbcConnectionPool.create(config.getJdbcUrl(), "", "");
    if (config.getMaxWait() > 0) {
      // The pool waits this long for a free connection; the configuration gives milliseconds.
      pool.setLoginTimeout((int) Math.max(1, config.getMaxWait() / 1000));
    }
    ConnectionPool connectionPool = new ConnectionPool(pool);
    try (Connection ignored = pool.getConnection()) {
      return new Database(connectionPool);
    } catch (SQLException e) {
      connectionPool.close();
      throw e;
    }
  }

  public ConnectionPool getConnectionPool() {
    return _connectionPool;
  }
}
