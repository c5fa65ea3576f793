// Stand-in for the platform's logging system, over the served log4j 2 (slf4j loggers log through it).
package com.elnovio.logging;

import com.elnovio.pl.system.logging.LoggingConfigurator;

import gw.logging.LogLevel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.slf4j.Logger;

public final class LoggingSystemProvider {
  private static final LoggingSystemProvider INSTANCE = new LoggingSystemProvider();

  private LoggingSystemProvider() {
  }

  public static LoggingSystemProvider get() {
    return INSTANCE;
  }

  /** Logs to the console only, from the given level up; nothing changes while the configuration is locked. */
  public void configureConsoleOnly(LogLevel level) {
    if (LoggingConfigurator.get().isLocked()) {
      return;
    }
    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    builder.add(builder.newAppender("Console", "Console")
        .add(builder.newLayout("PatternLayout").addAttribute("pattern", "%d{ISO8601} %p %m%n")));
    builder.add(builder.newRootLogger(toLog4j(level)).add(builder.newAppenderRef("Console")));
    Configurator.reconfigure(builder.build());
  }

  /** The level the logger logs from: its own or the one it inherits, the nearest of the LogLevels. */
  public LogLevel getLevel(Logger logger) {
    Level level = LogManager.getLogger(logger.getName()).getLevel();
    if (level.isMoreSpecificThan(Level.ERROR)) {
      return level == Level.OFF ? LogLevel.OFF : LogLevel.ERROR;
    }
    return level.isMoreSpecificThan(Level.INFO) ? LogLevel.valueOf(level.name()) : LogLevel.DEBUG;
  }

  public void setLevel(Logger logger, LogLevel level) {
    Configurator.setLevel(logger.getName(), toLog4j(level));
  }

  private static Level toLog4j(LogLevel level) {
    return Level.valueOf(level.name());
  }
}
