// Stand-in for the platform's languages of the application: those of the locale factory
// (com.elnovio.commons.metadata.i18n.LocaleFactoryImpl), a folder under config/locale each. The
// default one is named by config.xml (<param name="DefaultApplicationLanguage" value="fr_FR"/>),
// en_US when it names none. A language's display keys are those of the modules'
// config/locale/<code>/display.properties (UTF-8), the first module along the module path that
// gives a key winning.
package com.elnovio.pl.system.locale;

import com.elnovio.commons.config.APIConfigFileAccess;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LanguagesImpl implements Languages {
  public static final String DEFAULT_LANGUAGE_PARAM = "DefaultApplicationLanguage";

  public GWLanguage[] getAllLocales() {
    return MetadataDependencies.getLocaleFactory().getAllLanguages().toArray(new GWLanguage[0]);
  }

  /** The code of the default language: config.xml's DefaultApplicationLanguage, else en_US. */
  public String getDefaultLanguageCode() {
    File configXml = APIConfigFileAccess.INSTANCE.getConfigFile(PLConfigResourceKeys.CONFIG_XML.getPath());
    if (configXml != null) {
      try {
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configXml)
            .getDocumentElement().getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
          Element param = (Element) params.item(i);
          if (DEFAULT_LANGUAGE_PARAM.equals(param.getAttribute("name"))) {
            return param.getAttribute("value");
          }
        }
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read " + configXml + ": " + e.getMessage(), e);
      }
    }
    return "en_US";
  }

  /** The display keys of each language, by language code, then by key (sorted). */
  public Map<String, Map<String, DisplayKeyValue>> getPropertiesByLocaleMap() {
    Map<String, Map<String, DisplayKeyValue>> byLocale = new LinkedHashMap<>();
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (GWLanguage language : getAllLocales()) {
      Map<String, DisplayKeyValue> keys = new TreeMap<>();
      for (String module : access.getAllModuleNames()) {
        File file = new File(access.getModuleRoot(module),
            "config/locale/" + language.getCode() + "/" + GWLocale.DISPLAY_KEY_FILE_NAME);
        if (file.isFile()) {
          Properties properties = new Properties();
          try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
          for (String key : properties.stringPropertyNames()) {
            keys.putIfAbsent(key, new DisplayKeyValue(properties.getProperty(key)));
          }
        }
      }
      byLocale.put(language.getCode(), keys);
    }
    return byLocale;
  }
}
