/*
 * Names a value and its type for the class generator's templates. The two-argument form records
 * the value's runtime class and therefore throws on null, while the typed form takes the type
 * explicitly.
 */
package com.elnovio.tools.entitygen;

public class SymbolDef {
  private final String _name;
  private final Class<?> _type;
  private final Object _value;

  public SymbolDef(String name, Object value) {
    _name = name;
    _type = value.getClass();
    _value = value;
  }

  public <T> SymbolDef(String name, Class<T> type, T value) {
    _name = name;
    _type = type;
    _value = value;
  }

  public String getName() {
    return _name;
  }

  public Class<?> getType() {
    return _type;
  }

  public Object getValue() {
    return _value;
  }
}
