// Stand-in for the platform's holder of the database layer: the database configuration in force, the
// database that InitTab opened from it, and the tables of the data model. The collation names of the
// database have nothing to start here: no tool sorts by them.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

public final class DatabaseDependencies {
  private static DatabaseXMLNode _databaseXMLNode;
  private static Database _database;
  private static final TableMetadataFactory TABLE_METADATA_FACTORY = new TableMetadataFactory();
  private static final Startable COLLATION_NAME_MAPPING = () -> {
  };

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

  public static TableMetadataFactory getTableMetadataFactory() {
    return TABLE_METADATA_FACTORY;
  }

  public static Startable getCollationNameMapping() {
    return COLLATION_NAME_MAPPING;
  }
}
