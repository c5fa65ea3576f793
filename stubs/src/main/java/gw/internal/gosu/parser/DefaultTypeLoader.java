// Stand-in for the Gosu type system's loader of Java types: primitive types and the classes the class
// path holds, by their binary name. It lists the names it has handed out.
package gw.internal.gosu.parser;

import gw.internal.gosu.template.TemplateType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DefaultTypeLoader implements ITypeLoader {
  private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

  static {
    for (Class<?> primitive : new Class<?>[]{boolean.class, byte.class, char.class, short.class, int.class,
        long.class, float.class, double.class, void.class}) {
      PRIMITIVES.put(primitive.getName(), primitive);
    }
  }

  private final Set<String> _names = new TreeSet<>();

  @Override
  public synchronized Set<? extends CharSequence> getAllTypeNames() {
    return new TreeSet<>(_names);
  }

  @Override
  public synchronized IType getType(String fullName) {
    Class<?> javaClass = PRIMITIVES.get(fullName);
    if (javaClass == null) {
      try {
        javaClass = Class.forName(fullName, false, Thread.currentThread().getContextClassLoader());
      } catch (ClassNotFoundException | LinkageError e) {
        return null;
      }
    }
    _names.add(fullName);
    return TemplateType.isTemplateClass(javaClass) ? new TemplateType(javaClass, this) : new JavaType(javaClass, this);
  }
}
