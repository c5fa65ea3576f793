// Stands in for the platform's definition of a configuration parameter (a <param> of config.xml):
// its name, the type of its value and its default.
package gw.api.system;

import java.lang.reflect.InvocationTargetException;

public class ParameterKey<T> {
  private final String _name;
  private final Class<T> _type;
  private final T _defaultConstant;

  public ParameterKey(String name, Class<T> type, T defaultConstant) {
    _name = name;
    _type = type;
    _defaultConstant = defaultConstant;
  }

  public String getName() {
    return _name;
  }

  /** The value of a configuration that does not set the parameter. */
  public T getDefault() {
    return _defaultConstant;
  }

  public T getDefaultConstant() {
    return _defaultConstant;
  }

  /** The parameter whose value is this one's default; the parameters here have constant defaults. */
  public ParameterKey<T> getDefaultValueKey() {
    return null;
  }

  /** The value that a param's value attribute gives: the text as the parameter's type. */
  public T fromString(String text) {
    if (text == null || _type == String.class) {
      return _type.cast(text);
    }
    try {
      return _type.cast(_type.getMethod("valueOf", String.class).invoke(null, text.trim()));
    } catch (InvocationTargetException e) {
      throw new IllegalArgumentException("Parameter " + _name + ": \"" + text + "\" is no " + _type.getSimpleName(), e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return _name;
  }
}
