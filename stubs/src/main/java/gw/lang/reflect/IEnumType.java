// Stand-in for the Gosu type system's enumeration type: a type with a fixed list of values.
package gw.lang.reflect;

import java.util.List;

public interface IEnumType extends IType {
  List<IEnumValue> getEnumValues();

  /** The value of that code, or null. */
  default IEnumValue getEnumValue(String code) {
    for (IEnumValue value : getEnumValues()) {
      if (value.getCode().equals(code)) {
        return value;
      }
    }
    return null;
  }
}
