// Stand-in for the platform's locales (PLDependencies.getLocales()), kept to the display keys of the
// default locale that PCF labels name: the config/locale/display.properties files of the
// application's modules, a key taken from the first module along the module path that defines it.
package com.elnovio.pl.web.config.expression;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.MissingResourceException;
import java.util.Properties;

public class DefaultLocaleDisplayKeys {
  public static final String DISPLAY_PROPERTIES = "config/locale/display.properties";

  private final Properties _displayKeys = new Properties();

  public DefaultLocaleDisplayKeys(ConfigFileAccess access) {
    for (String module : access.getAllModuleNames()) {
      File file = new File(access.getModuleRoot(module), DISPLAY_PROPERTIES);
      if (file.isFile()) {
        Properties moduleKeys = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
          moduleKeys.load(in);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        moduleKeys.forEach(_displayKeys::putIfAbsent);
      }
    }
  }

  /** The display key's text; a key no module defines throws. */
  public String getPropertyInDefaultLocale(String key) {
    String value = _displayKeys.getProperty(key);
    if (value == null) {
      throw new MissingResourceException("No display key " + key + " in " + DISPLAY_PROPERTIES, getClass().getName(), key);
    }
    return value;
  }
}
