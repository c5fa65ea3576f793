// Stands in for the platform's localization service of Gosu: the text of a message key with its
// {0}, {1}... filled, from the resource bundle gw.config.GosuMessages; a key it has no text for is
// given with its arguments.
package gw.config;

import gw.lang.parser.resources.ResourceKey;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

public class GosuLocalizationService {
  private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("gw.config.GosuMessages");

  public String localize(ResourceKey key, Object... args) {
    return MESSAGES.containsKey(key.getKey()) ? MessageFormat.format(MESSAGES.getString(key.getKey()), args)
        : key.getKey() + " " + Arrays.toString(args);
  }
}
