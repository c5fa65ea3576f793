// Stand-in for the platform's holder of its services: the plugin configuration that InitTab sets at
// runlevel SHUTDOWN, the application's languages and the checksum of its data model. The security
// manager has nothing to start here: no tool reads its roles.
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.MetadataChecksumCalculator;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.locale.Languages;
import com.elnovio.pl.system.locale.LanguagesImpl;

public final class PLDependencies {
  private static final Languages LANGUAGES = new LanguagesImpl();
  private static final Startable GW_SECURITY_MANAGER = () -> {
  };
  private static PluginConfig _pluginConfig;
  private static MetadataChecksumCalculator _metadataChecksumCalculator;

  private PLDependencies() {
  }

  public static synchronized PluginConfig getPluginConfig() {
    return _pluginConfig;
  }

  public static synchronized void setPluginConfig(PluginConfig pluginConfig) {
    _pluginConfig = pluginConfig;
  }

  public static Languages getLanguages() {
    return LANGUAGES;
  }

  public static synchronized MetadataChecksumCalculator getMetadataChecksumCalculator() {
    if (_metadataChecksumCalculator == null) {
      _metadataChecksumCalculator = new MetadataChecksumCalculator();
    }
    return _metadataChecksumCalculator;
  }

  public static Startable getGWSecurityManager() {
    return GW_SECURITY_MANAGER;
  }
}
