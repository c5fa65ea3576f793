// Stands in for the platform's comparison of the display keys of the application's languages
// (LanguagesImpl): for each language but the default one it writes
// <destDir>display_<code>_diff.properties (UTF-8, keys sorted) with two parts, the keys the
// default language has and this one lacks, with their default text to be translated, then the
// keys this one has that the default language lacks, with their text.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class DisplayKeyDiff {
  /** Writes a difference file a language into the folder that the prefix names (ending in a separator). */
  public void diffDisplayKeys(String destDir) throws IOException {
    LanguagesImpl languages = (LanguagesImpl) PLDependencies.getLanguages();
    String defaultCode = languages.getDefaultLanguageCode();
    Map<String, Map<String, DisplayKeyValue>> byLocale = languages.getPropertiesByLocaleMap();
    Map<String, DisplayKeyValue> defaults = byLocale.get(defaultCode);
    if (defaults == null) {
      throw new IllegalStateException("The default language " + defaultCode
          + " has no folder config/locale/" + defaultCode + " in any module");
    }
    new File(destDir).mkdirs();
    for (Map.Entry<String, Map<String, DisplayKeyValue>> language : byLocale.entrySet()) {
      if (!language.getKey().equals(defaultCode)) {
        File file = new File(destDir + "display_" + language.getKey() + "_diff.properties");
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
          out.write("# Keys of " + defaultCode + " missing in " + language.getKey() + "\n");
          writeKeysNotIn(out, defaults, language.getValue());
          out.write("# Keys of " + language.getKey() + " missing in " + defaultCode + "\n");
          writeKeysNotIn(out, language.getValue(), defaults);
        }
      }
    }
  }

  private static void writeKeysNotIn(Writer out, Map<String, DisplayKeyValue> keys,
      Map<String, DisplayKeyValue> others) throws IOException {
    for (Map.Entry<String, DisplayKeyValue> key : keys.entrySet()) {
      if (!others.containsKey(key.getKey())) {
        PropertiesFormatter.DISPLAY_KEYS.writeProperty(out, key.getKey(), key.getValue().getValue());
      }
    }
  }
}
