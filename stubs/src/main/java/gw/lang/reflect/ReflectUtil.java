// Stand-in for the Gosu type system's reflective calls: construct a type by name, set a property,
// call a method. The type is looked up through TypeSystem; a Java type is run through Java
// reflection. Gosu classes are only read here, never compiled, so they cannot be run.
package gw.lang.reflect;

import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ReflectUtil {
  private ReflectUtil() {
  }

  public static Object construct(String typeName, Object... args) {
    IType type = TypeSystem.getByFullName(typeName);
    if (!(type instanceof IJavaType)) {
      throw new UnsupportedOperationException(typeName + " is a Gosu class, and no Gosu is compiled here");
    }
    for (java.lang.reflect.Constructor<?> constructor : ((IJavaType) type).getBackingClass().getConstructors()) {
      if (accepts(constructor, args)) {
        return call(() -> constructor.newInstance(args));
      }
    }
    throw new IllegalArgumentException("No constructor of " + typeName + " takes " + args.length + " such arguments");
  }

  /** Constructs a type meant to be a Gosu class: as construct, a Java type only. */
  public static Object constructGosuClassInstance(String typeName, Object... args) {
    return construct(typeName, args);
  }

  /** Sets a property: through its setter setName(value), else its public field. */
  public static void setProperty(Object ctx, String propertyName, Object value) {
    String setter = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
    Method method = findMethod(ctx.getClass(), setter, value);
    if (method != null) {
      call(() -> method.invoke(ctx, value));
      return;
    }
    for (Field field : ctx.getClass().getFields()) {
      if (field.getName().equalsIgnoreCase(propertyName) && !Modifier.isFinal(field.getModifiers())) {
        call(() -> {
          field.set(ctx, value);
          return null;
        });
        return;
      }
    }
    throw new IllegalArgumentException("No writable property " + propertyName + " on " + ctx.getClass().getName());
  }

  public static Object invokeMethod(Object ctx, String methodName, Object... args) {
    Method method = findMethod(ctx.getClass(), methodName, args);
    if (method == null) {
      throw new IllegalArgumentException("No method " + methodName + " of " + ctx.getClass().getName()
          + " takes " + args.length + " such arguments");
    }
    return call(() -> method.invoke(ctx, args));
  }

  /**
   * The value as one of the Java type: itself when it is one already (or null), else its text
   * through the type's static valueOf(String) (boxed primitives, enums) or its String constructor.
   */
  public static Object coerce(Object value, IType type) {
    if (!(type instanceof IJavaType)) {
      throw new UnsupportedOperationException(type.getName() + " is a Gosu class, and no Gosu is compiled here");
    }
    Class<?> target = box(((IJavaType) type).getBackingClass());
    if (value == null || target.isInstance(value)) {
      return value;
    }
    String text = value.toString();
    if (target == Character.class && text.length() == 1) {
      return text.charAt(0);
    }
    try {
      Method valueOf = target.getMethod("valueOf", String.class);
      if (Modifier.isStatic(valueOf.getModifiers()) && target.isAssignableFrom(valueOf.getReturnType())) {
        return call(() -> valueOf.invoke(null, text));
      }
    } catch (NoSuchMethodException e) {
      // no valueOf: try the constructor
    }
    return call(() -> target.getConstructor(String.class).newInstance(text));
  }

  private static Method findMethod(Class<?> type, String name, Object... args) {
    for (Method method : type.getMethods()) {
      if (method.getName().equals(name) && accepts(method, args)) {
        return method;
      }
    }
    return null;
  }

  private static boolean accepts(Executable executable, Object[] args) {
    Class<?>[] types = executable.getParameterTypes();
    if (types.length != args.length) {
      return false;
    }
    for (int i = 0; i < types.length; i++) {
      if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
        return false;
      }
    }
    return true;
  }

  private static Class<?> box(Class<?> type) {
    return type.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass() : type;
  }

  private interface Call {
    Object run() throws ReflectiveOperationException;
  }

  /** Runs a reflective call; what the called code throws is rethrown as it is, or wrapped when checked. */
  private static Object call(Call call) {
    try {
      return call.run();
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}
