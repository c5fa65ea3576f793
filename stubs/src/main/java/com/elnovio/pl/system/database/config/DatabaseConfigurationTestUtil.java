// Stand-in for the platform's hook that replaces the database configuration in force.
package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;

public final class DatabaseConfigurationTestUtil {
  private DatabaseConfigurationTestUtil() {
  }

  public static void setDatabaseXMLNode(DatabaseXMLNode databaseXMLNode) {
    DatabaseDependencies.setDatabaseXMLNode(databaseXMLNode);
  }
}
