// Stand-in for the Gosu type system's member information, built by JavaType and GosuClass.
package gw.internal.gosu.parser;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class TypeInfo implements ITypeInfo {
  private final List<? extends IMethodInfo> _methods;
  private final List<? extends IConstructorInfo> _constructors;
  private final List<? extends IPropertyInfo> _properties;
  private final String _description;
  private final Predicate<IType> _annotated;

  public TypeInfo(List<? extends IMethodInfo> methods, List<? extends IConstructorInfo> constructors,
                  List<? extends IPropertyInfo> properties, String description, Predicate<IType> annotated) {
    _methods = Collections.unmodifiableList(methods);
    _constructors = Collections.unmodifiableList(constructors);
    _properties = Collections.unmodifiableList(properties);
    _description = description;
    _annotated = annotated;
  }

  @Override
  public List<? extends IMethodInfo> getMethods() {
    return _methods;
  }

  @Override
  public List<? extends IConstructorInfo> getConstructors() {
    return _constructors;
  }

  @Override
  public List<? extends IPropertyInfo> getProperties() {
    return _properties;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public boolean hasAnnotation(IType annotationType) {
    return annotationType != null && _annotated.test(annotationType);
  }
}
