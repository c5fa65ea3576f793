// Stand-in for the Gosu type system's annotation on a type. On a Gosu class, an annotation of a Java
// annotation type is made from the arguments written in the source: string literals (or, for an
// element of an enum type, the name of a constant, Level.HIGH or HIGH), one for the element of a
// single-element annotation, or name = "value" pairs; elements not given keep their default.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class AnnotationInfo implements IAnnotationInfo {
  private final IType _type;
  private final Object _instance;

  public AnnotationInfo(IType type, Object instance) {
    _type = type;
    _instance = instance;
  }

  /** The annotation of a Java annotation type, from its argument text, e.g. ("Checks") or (Name = "Checks"). */
  static AnnotationInfo fromSource(IType type, String arguments) {
    if (!(type instanceof IJavaType) || !((IJavaType) type).getBackingClass().isAnnotation()) {
      return new AnnotationInfo(type, null);
    }
    Class<?> annotationClass = ((IJavaType) type).getBackingClass();
    Method[] elements = annotationClass.getDeclaredMethods();
    Map<String, Object> values = new HashMap<>();
    String inner = arguments.isEmpty() ? "" : arguments.substring(1, arguments.length() - 1).trim();
    for (String argument : inner.isEmpty() ? new String[0] : inner.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
      int equals = argument.indexOf('=');
      int quote = argument.indexOf('"');
      if (equals >= 0 && (quote < 0 || equals < quote)) {
        String name = argument.substring(0, equals).trim();
        values.put(name, value(annotationClass, name, argument.substring(equals + 1)));
      } else if (elements.length == 1) {
        values.put(elements[0].getName(), value(annotationClass, elements[0].getName(), argument));
      } else {
        throw new IllegalArgumentException("@" + type.getName() + arguments + ": name the elements");
      }
    }
    Object instance = Proxy.newProxyInstance(annotationClass.getClassLoader(), new Class<?>[] {annotationClass},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "annotationType":
              return annotationClass;
            case "toString":
              return "@" + annotationClass.getName() + values;
            case "hashCode":
              return values.hashCode();
            case "equals":
              return proxy == args[0];
            default:
              return values.containsKey(method.getName()) ? values.get(method.getName()) : method.getDefaultValue();
          }
        });
    return new AnnotationInfo(type, instance);
  }

  /** The value of the element from its text: an enum element's constant, else the literal. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object value(Class<?> annotationClass, String element, String text) {
    try {
      Class<?> type = annotationClass.getMethod(element).getReturnType();
      if (type.isEnum()) {
        String constant = text.trim();
        return Enum.valueOf((Class<? extends Enum>) type, constant.substring(constant.lastIndexOf('.') + 1));
      }
    } catch (NoSuchMethodException e) {
      // an element the annotation does not have: kept as written, and never read
    }
    return literal(text);
  }

  private static Object literal(String text) {
    String value = text.trim();
    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
      return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }
    return value;
  }

  @Override
  public IType getType() {
    return _type;
  }

  @Override
  public Object getInstance() {
    return _instance;
  }
}
