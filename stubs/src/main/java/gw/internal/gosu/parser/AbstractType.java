// Stand-in for the Gosu type system's common ground of a type: its name and its array type, with the
// answers of a plain, valid, non-generic type; JavaType, GosuClass, ArrayType and FunctionType refine
// them.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.gs.IGenericTypeVariable;

public abstract class AbstractType implements ITypeRef {
  private final String _name;
  private final ITypeLoader _loader;
  private IType _arrayType;

  protected AbstractType(String name, ITypeLoader loader) {
    _name = name;
    _loader = loader;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getRelativeName() {
    return _name.substring(_name.lastIndexOf('.') + 1);
  }

  @Override
  public String getNamespace() {
    int dot = _name.lastIndexOf('.');
    return dot < 0 ? null : _name.substring(0, dot);
  }

  @Override
  public ITypeLoader getTypeLoader() {
    return _loader;
  }

  @Override
  public IType getSupertype() {
    return null;
  }

  @Override
  public IType[] getInterfaces() {
    return new IType[0];
  }

  @Override
  public boolean isArray() {
    return false;
  }

  @Override
  public synchronized IType getArrayType() {
    if (_arrayType == null) {
      _arrayType = new ArrayType(this);
    }
    return _arrayType;
  }

  @Override
  public IType getComponentType() {
    return null;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public boolean isEnum() {
    return false;
  }

  @Override
  public boolean isParameterizedType() {
    return false;
  }

  @Override
  public IType getGenericType() {
    return null;
  }

  @Override
  public IType[] getTypeParameters() {
    return new IType[0];
  }

  @Override
  public IGenericTypeVariable[] getGenericTypeVariables() {
    return new IGenericTypeVariable[0];
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public String toString() {
    return _name;
  }
}
