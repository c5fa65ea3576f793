// Stand-in for the platform's substitution of external values into configuration files; see
// ExternalPropertySubstitutor. The values come from the registered ExternalConfigurationProviderPlugin;
// without one (none registered, disabled, or the server not up to runlevel SHUTDOWN) only defaults apply.
package com.elnovio.pl.external.configuration;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.plugin.extconfig.ExternalConfigurationProviderPlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public final class ExternalPropertySubstitutorImpl implements ExternalPropertySubstitutor {
  private static final ExternalPropertySubstitutorImpl INSTANCE = new ExternalPropertySubstitutorImpl();

  private ExternalPropertySubstitutorImpl() {
  }

  public static ExternalPropertySubstitutor getInstance() {
    return INSTANCE;
  }

  @Override
  public Optional<PropertySubstitutor> findRegisteredSubstitutorByPath(Path path) {
    for (PropertySubstitutor substitutor : PropertySubstitutor.values()) {
      if (substitutor.handles(path)) {
        return Optional.of(substitutor);
      }
    }
    return Optional.empty();
  }

  @Override
  public SubstitutionResults getSubstitutionResults(File file, PropertySubstitutor substitutor) {
    try {
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      return substitutor.substitute(file.getPath(), text, externalValues());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Map<String, String> externalValues() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if (pluginConfig != null) {
      try {
        ExternalConfigurationProviderPlugin plugin =
            (ExternalConfigurationProviderPlugin) pluginConfig.getPlugin(ExternalConfigurationProviderPlugin.class);
        if (plugin != null) {
          return plugin.getProperties();
        }
      } catch (PluginException e) {
        // No provider registered: only the placeholders' defaults apply.
      }
    }
    return Collections.emptyMap();
  }
}
