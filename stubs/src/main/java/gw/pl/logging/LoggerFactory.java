// Stands in for the platform's logger factory: configure takes logging properties in the log4j
// 1.x form (log4j.rootCategory=LEVEL, Appender; log4j.appender.<name>=<class>, its
// layout.ConversionPattern) and sets up the platform's logging, log4j 2 under the slf4j loggers,
// with the root level and a console appender for each console appender named.
package gw.pl.logging;

import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class LoggerFactory {
  private LoggerFactory() {
  }

  public static void configure(Properties props) {
    String[] root = props.getProperty("log4j.rootCategory", "INFO").split(",");
    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.toLevel(root[0].trim(), Level.INFO));
    for (int i = 1; i < root.length; i++) {
      String name = root[i].trim();
      String prefix = "log4j.appender." + name;
      if (props.getProperty(prefix, "").endsWith("ConsoleAppender")) {
        String pattern = props.getProperty(prefix + ".layout.ConversionPattern", "%m%n");
        builder.add(builder.newAppender(name, "Console").add(builder.newLayout("PatternLayout").addAttribute("pattern", pattern)));
        rootLogger.add(builder.newAppenderRef(name));
      }
    }
    builder.add(rootLogger);
    Configurator.reconfigure(builder.build());
  }
}
