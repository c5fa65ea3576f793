// Stand-in for the Gosu type system's accessor of a property: reads and writes its value on an
// object (null for a static property).
package gw.lang.reflect;

public interface IPropertyAccessor {
  Object getValue(Object ctx);

  void setValue(Object ctx, Object value);
}
