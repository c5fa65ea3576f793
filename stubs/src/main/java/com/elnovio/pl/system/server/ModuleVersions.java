// Stand-in for the platform's list of the modules the application is built from, with their
// versions. It is read from the application folder's version.properties: a line
// module.<name>=<version> a module, e.g. module.claims-content=1.0.
package com.elnovio.pl.system.server;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class ModuleVersions {
  private static final String PREFIX = "module.";

  private final Set<ModuleVersion> _moduleVersions;

  private ModuleVersions(Set<ModuleVersion> moduleVersions) {
    _moduleVersions = moduleVersions;
  }

  public static ModuleVersions get() {
    Properties properties = Version.readVersionProperties();
    return new ModuleVersions(new TreeSet<>(properties.stringPropertyNames()).stream()
        .filter(key -> key.startsWith(PREFIX))
        .map(key -> new ModuleVersion(key.substring(PREFIX.length()), properties.getProperty(key)))
        .collect(Collectors.toCollection(LinkedHashSet::new)));
  }

  public Set<ModuleVersion> getModuleVersions() {
    return _moduleVersions;
  }
}
