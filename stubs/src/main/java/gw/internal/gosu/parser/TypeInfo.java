// Stand-in for the Gosu type system's member information, built by JavaType and GosuClass.
package gw.internal.gosu.parser;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class TypeInfo implements ITypeInfo {
  private final List<? extends IMethodInfo> _methods;
  private final List<? extends IConstructorInfo> _constructors;
  private final List<? extends IPropertyInfo> _properties;
  private final String _description;
  private final Predicate<IType> _annotated;
  private final Function<IType, List<IAnnotationInfo>> _annotationsOfType;

  /** The info of a type that is annotated as the predicate says, with no annotation values to give. */
  public TypeInfo(List<? extends IMethodInfo> methods, List<? extends IConstructorInfo> constructors,
                  List<? extends IPropertyInfo> properties, String description, Predicate<IType> annotated) {
    this(methods, constructors, properties, description, annotated, type -> Collections.emptyList());
  }

  public TypeInfo(List<? extends IMethodInfo> methods, List<? extends IConstructorInfo> constructors,
                  List<? extends IPropertyInfo> properties, String description, Predicate<IType> annotated,
                  Function<IType, List<IAnnotationInfo>> annotationsOfType) {
    _methods = Collections.unmodifiableList(methods);
    _constructors = Collections.unmodifiableList(constructors);
    _properties = Collections.unmodifiableList(properties);
    _description = description;
    _annotated = annotated;
    _annotationsOfType = annotationsOfType;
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

  @Override
  public List<IAnnotationInfo> getAnnotationsOfType(IType annotationType) {
    return annotationType == null ? Collections.emptyList() : _annotationsOfType.apply(annotationType);
  }
}
