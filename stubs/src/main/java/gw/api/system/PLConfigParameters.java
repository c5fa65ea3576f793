// Stands in for the platform's configuration parameters (config.xml) that the tools name, with
// their types and defaults.
package gw.api.system;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PLConfigParameters {
  public static final ParameterKey<Boolean> AllowDocumentAssistant = new ParameterKey<>("AllowDocumentAssistant", Boolean.class, true);
  public static final ParameterKey<String> DocumentAssistantJNLP = new ParameterKey<>("DocumentAssistantJNLP", String.class, "/resources/documentassistant.jnlp");
  public static final ParameterKey<String> DefaultApplicationLocale = new ParameterKey<>("DefaultApplicationLocale", String.class, "en_US");
  public static final ParameterKey<String> DefaultApplicationCurrency = new ParameterKey<>("DefaultApplicationCurrency", String.class, "usd");
  /** Two-digit years below it are of this century, the others of the last. */
  public static final ParameterKey<Integer> TwoDigitYearThreshold = new ParameterKey<>("TwoDigitYearThreshold", Integer.class, 50);

  private PLConfigParameters() {
  }

  /** The parameters by name. */
  public static Map<String, ParameterKey> getKeyMap() {
    Map<String, ParameterKey> keys = new LinkedHashMap<>();
    for (Field field : PLConfigParameters.class.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == ParameterKey.class) {
        try {
          ParameterKey key = (ParameterKey) field.get(null);
          keys.put(key.getName(), key);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return keys;
  }
}
