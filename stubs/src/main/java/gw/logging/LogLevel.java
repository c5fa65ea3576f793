// Stand-in for the platform's log levels, named as the logging system (log4j 2) names them.
package gw.logging;

public enum LogLevel {
  OFF, ERROR, WARN, INFO, DEBUG
}
