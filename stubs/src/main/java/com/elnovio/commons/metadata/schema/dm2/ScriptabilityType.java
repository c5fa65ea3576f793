// Stands in for the platform's scriptability of a field's getter or setter, as the field's
// getterScriptability/setterScriptability attribute names it: all (the default), hidden or
// doesNotExist.
package com.elnovio.commons.metadata.schema.dm2;

import gw.lang.parser.ScriptabilityModifiers;

public enum ScriptabilityType {
  all, hidden, doesNotExist;

  /** Whether Gosu code of that kind sees the accessor: only an accessor of scriptability all. */
  public boolean isVisible(ScriptabilityModifiers modifiers) {
    return this == all;
  }

  /** The scriptability an attribute value names; none means all. */
  public static ScriptabilityType parse(String value) {
    return value == null ? all : valueOf(value);
  }
}
