// Stands in for the platform's logger categories: one slf4j logger per named category, seen as the
// platform's Logger.
package gw.pl.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.slf4j.LoggerFactory;

public class LoggerCategory {
  public static final Logger API = logger("Api");
  public static final Logger CONFIG = logger("Config");
  public static final Logger CONFIG_UPGRADER = logger("ConfigUpgrader");
  public static final Logger TEST = logger("Test");

  private LoggerCategory() {
  }

  /** The slf4j logger of the name, each call handed on to it. */
  private static Logger logger(String name) {
    org.slf4j.Logger logger = LoggerFactory.getLogger(name);
    return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[]{Logger.class}, (proxy, method, args) -> {
      try {
        return method.invoke(logger, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    });
  }
}
