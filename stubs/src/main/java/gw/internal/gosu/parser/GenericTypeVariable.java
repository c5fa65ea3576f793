// Stand-in for the Gosu type system's type variable of a generic type.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGenericTypeVariable;

public class GenericTypeVariable implements IGenericTypeVariable {
  private final String _name;
  private final IType _boundingType;

  public GenericTypeVariable(String name, IType boundingType) {
    _name = name;
    _boundingType = boundingType;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public IType getBoundingType() {
    return _boundingType;
  }
}
