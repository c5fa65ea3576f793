/*
 * Wraps an IEnumValue and exposes its code. compareTo orders by ordinal, while equals and hashCode
 * delegate to the wrapped value, so sorted sets compare entries by ordinal and hash-based
 * collections compare them by value.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IEnumValue;

public class ExternalEnumValue implements IExternalFeature, Comparable<ExternalEnumValue> {

  private IEnumValue _value;

  public ExternalEnumValue(IEnumValue value) {
    _value = value;
  }

  public String getCode() {
    return _value.getCode();
  }

  @Override
  public int compareTo(ExternalEnumValue o) {
    // orders by ordinal
    return _value.getOrdinal() - o._value.getOrdinal();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExternalEnumValue that = (ExternalEnumValue) o;

    if (!_value.equals(that._value)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }
}
