// Stand-in for the platform's account of what substitution does to one configuration file.
package com.elnovio.pl.external.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SubstitutionResults {
  private int _numberOfSubstitution;
  private final Set<String> _ignoredKeys = new LinkedHashSet<>();
  private final List<String> _illegalKeys = new ArrayList<>();
  private final Set<String> _problemKeysNoValue = new LinkedHashSet<>();
  private final List<String> _problemKeysProhibited = new ArrayList<>();

  void addSubstitution() {
    _numberOfSubstitution++;
  }

  public int getNumberOfSubstitution() {
    return _numberOfSubstitution;
  }

  /** Keys in comments, which substitution skips. */
  public Set<String> getIgnoredKeys() {
    return _ignoredKeys;
  }

  public List<String> getIllegalKeys() {
    return _illegalKeys;
  }

  public Set<String> getProblemKeysNoValue() {
    return _problemKeysNoValue;
  }

  public List<String> getProblemKeysProhibited() {
    return _problemKeysProhibited;
  }

  /** True if the file holds no placeholder at all. */
  public boolean isEmpty() {
    return _numberOfSubstitution == 0 && _ignoredKeys.isEmpty() && _illegalKeys.isEmpty()
        && _problemKeysNoValue.isEmpty() && _problemKeysProhibited.isEmpty();
  }
}
