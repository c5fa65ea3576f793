// Stand-in for the Gosu type system's value of an enumeration type: its code (a name fit for code)
// and the value it stands for.
package gw.lang.reflect;

public interface IEnumValue {
  String getCode();

  Object getValue();
}
