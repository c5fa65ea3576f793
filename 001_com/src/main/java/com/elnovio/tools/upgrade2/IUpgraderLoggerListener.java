/*
 * Receives the level-tagged messages that UpgraderLogger forwards after logging them.
 */
package com.elnovio.tools.upgrade2;

public interface IUpgraderLoggerListener {
  void debug(String s);
  void info(String s);
  void warn(String s);
  void error(String s);
  void error(String s, Throwable throwable);
}
