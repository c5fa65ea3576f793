// Stand-in for the Gosu type system's value of an enumeration type: its code (a name fit for code)
// and the value it stands for.
package gw.lang.reflect;

public interface IEnumValue {
  String getCode();

  Object getValue();

  /** The position of a Java enum constant among its type's; no other value knows one here. */
  default int getOrdinal() {
    if (getValue() instanceof Enum) {
      return ((Enum<?>) getValue()).ordinal();
    }
    throw new UnsupportedOperationException("No ordinal is known of " + getCode());
  }
}
