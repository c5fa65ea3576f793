/*
 * Supplies a condition that reports whether a JDBC connection can be opened through DBResetTool.
 * Each evaluation of the returned supplier makes one attempt and closes any connection it opens.
 * Failures it treats as transient yield false; other SQLExceptions are rethrown wrapped in
 * RuntimeException.
 */
package com.elnovio.tools.db;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.testharness.db.DBResetTool;
import com.elnovio.tools.services.ConditionFactory;

import gw.pl.logging.LoggerCategory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;

public final class JDBCConnectConditionFactory implements ConditionFactory
{
  private final Logger _logger = LoggerCategory.TEST;

  @Override
  public BooleanSupplier newCondition( String[] args )
  {
    // args is ignored; each getAsBoolean call runs a fresh attempt.
    return this::canConnect;
  }

  private boolean canConnect()
  {
    DBResetTool dbResetTool = DBResetTool.getDBResetTool();

    _logger.info( "Attempting to establish JDBC connection to {}...", dbResetTool.getConnectionURL() );

    // Try-with-resources closes the test connection at once, since only whether it opens matters.
    try( Connection ignored = dbResetTool.getConnection() )
    {
      _logger.info( "Connection established!" );

      return true;
    }
    catch( SQLRecoverableException e )
    {
      // Logged only at debug level and reported as false, not thrown.
      _logger.debug( "Failed to establish connection", e );

      return false;
    }
    catch( SQLException e )
    {
      // SQL Server reports a communication link failure with state 08S01
      if( DBType.getCurrentType().isSQLServer() && "08S01".equalsIgnoreCase( e.getSQLState() ) )
      {
        _logger.debug( "Failed to establish connection", e );

        return false;
      }
      // Any other SQL error ends the check by throwing, with the connection URL in the message.
      throw new RuntimeException( "Unrecoverable exception encountered while trying to connect to "
                                  + dbResetTool.getConnectionURL(), e );
    }
  }
}
