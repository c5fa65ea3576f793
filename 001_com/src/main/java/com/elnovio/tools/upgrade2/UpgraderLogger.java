/*
 * Static logging front for the upgrader. Each level method writes to the CONFIG_UPGRADER slf4j
 * logger and then, if one is set, to a single process-wide listener. fileChange only logs the
 * change message at info and does not reach the listener.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.tools.upgrade2.logging.FileChange;

import gw.pl.logging.LoggerCategory;

import org.slf4j.Logger;

public class UpgraderLogger {
  private static final Logger _logger = LoggerCategory.CONFIG_UPGRADER;
  /**
   * A single listener for the whole process: setListener replaces any earlier one, and null stops
   * forwarding.
   */
  private static IUpgraderLoggerListener _listener;

  public static IUpgraderLoggerListener getListener() {
    return _listener;
  }

  public static void setListener( IUpgraderLoggerListener listener ) {
    _listener = listener;
  }

  public static void debug(String s) {
    _logger.debug( s );
    if( _listener != null ) {
      _listener.debug( s );
    }
  }

  public static void info(String s) {
    _logger.info( s );
    if( _listener != null ) {
      _listener.info( s );
    }
  }

  public static void warn(String s) {
    _logger.warn( s );
    if( _listener != null ) {
      _listener.warn( s );
    }
  }

  public static void error(String s) {
    _logger.error( s );
    if( _listener != null ) {
      _listener.error( s );
    }
  }

  public static void error(String s, Throwable throwable) {
    // The throwable goes to both the logger and the listener.
    _logger.error( s, throwable );
    if( _listener != null ) {
      _listener.error( s, throwable );
    }
  }

  public static void fileChange(FileChange fileChange) {
    _logger.info(fileChange.message());
  }

}
