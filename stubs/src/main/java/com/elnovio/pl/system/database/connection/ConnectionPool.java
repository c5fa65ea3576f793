// Stand-in for the platform's connection pool, over the served H2 driver's pool.
package com.elnovio.pl.system.database.connection;

import org.h2.jdbcx.JdbcConnectionPool;

public final class ConnectionPool {
  private final JdbcConnectionPool _pool;

  public ConnectionPool(JdbcConnectionPool pool) {
    _pool = pool;
  }

  /** False: this pool was made here from the configuration, not handed in by an application server. */
  public boolean isExternallyManaged() {
    return false;
  }

  /** Closes every connection of the pool; an in-memory database goes with its last connection. */
  public void close() {
    _pool.dispose();
  }
}
