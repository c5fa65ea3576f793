// Stand-in for the platform test harness's database tool, kept to connecting: it connects, through
// the JDBC driver that the URL names, to the database of the application's own database
// configuration (config/database-config.xml), not to the in-memory database that a config tool runs on.
package com.elnovio.testharness.db;

import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.system.server.config.ConfigParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

public final class DBResetTool {
  private static final SingleFileKey DATABASE_CONFIG_XML = new SingleFileKey("config/database-config.xml");

  private final String _connectionURL;

  private DBResetTool(String connectionURL) {
    _connectionURL = connectionURL;
  }

  public static DBResetTool getDBResetTool() {
    File file = DATABASE_CONFIG_XML.getFile();
    try {
      String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      return new DBResetTool(ConfigParser.parseDatabase(xml, file.getPath()).getJdbcUrl());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getConnectionURL() {
    return _connectionURL;
  }

  /**
   * Opens a connection. A database that does not answer on the network yet is reported as a
   * SQLRecoverableException, whatever the driver's own exception, since trying again may succeed.
   */
  public Connection getConnection() throws SQLException {
    try {
      return DriverManager.getConnection(_connectionURL);
    } catch (SQLException e) {
      for (Throwable cause = e; cause != null; cause = cause.getCause()) {
        if (cause instanceof ConnectException) {
          throw new SQLRecoverableException(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
        }
      }
      throw e;
    }
  }
}
