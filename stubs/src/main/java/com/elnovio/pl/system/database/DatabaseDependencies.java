// Stand-in for the platform's holder of the database layer: the database configuration in force and
// the database that InitTab opened from it.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

public final class DatabaseDependencies {
  private static DatabaseXMLNode _databaseXMLNode;
  private static Database _database;

  private DatabaseDependencies() {
  }

  public static synchronized DatabaseXMLNode getDatabaseXMLNode() {
    return _databaseXMLNode;
  }

  public static synchronized void setDatabaseXMLNode(DatabaseXMLNode databaseXMLNode) {
    _databaseXMLNode = databaseXMLNode;
  }

  /** The open database, or null below runlevel ELNOVIO_STARTUP or when none is configured. */
  public static synchronized Database getDatabase() {
    return _database;
  }

  public static synchronized void setDatabase(Database database) {
    _database = database;
  }
}
