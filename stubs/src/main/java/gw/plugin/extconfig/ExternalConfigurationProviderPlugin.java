// Stand-in for the platform's plugin interface that provides the external configuration values,
// keyed by the names that the configuration files' placeholders use.
package gw.plugin.extconfig;

import java.util.Map;

public interface ExternalConfigurationProviderPlugin {
  Map<String, String> getProperties();
}
