// Stand-in for the platform's substitution of external values into configuration files: placeholders
// ${key} or ${key:default} take the value that the ExternalConfigurationProviderPlugin gives for the
// key, else the default.
package com.elnovio.pl.external.configuration;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

public interface ExternalPropertySubstitutor {
  /** The substitutor registered for files like this one, if any. */
  Optional<PropertySubstitutor> findRegisteredSubstitutorByPath(Path path);

  /** What substituting the file's placeholders would do; the file is not changed. */
  SubstitutionResults getSubstitutionResults(File file, PropertySubstitutor substitutor);
}
