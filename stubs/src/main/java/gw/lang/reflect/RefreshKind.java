// Stand-in for the Gosu type system's kind of change to a type's source file.
package gw.lang.reflect;

public enum RefreshKind {
  MODIFICATION
}
