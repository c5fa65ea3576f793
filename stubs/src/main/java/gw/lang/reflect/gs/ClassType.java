// Stands in for the Gosu type system's kind of a class's source (a class, as the locale module
// installer makes one).
package gw.lang.reflect.gs;

public enum ClassType {
  Class
}
