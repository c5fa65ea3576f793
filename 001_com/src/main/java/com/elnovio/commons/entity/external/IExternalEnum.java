package com.elnovio.commons.entity.external;

import java.util.SortedSet;

/**
 * An interface representing a Java enum.
 */
public interface IExternalEnum {
  /**
   * Get a list of values for this enum.
   */
  SortedSet<? extends ExternalEnumValue> getValues();
}
