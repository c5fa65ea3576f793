// Stand-in for the Gosu type system's member information of a type: its methods, constructors and
// properties (inherited ones included, each telling its owner type) and its description.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ITypeInfo {
  List<? extends IMethodInfo> getMethods();

  /** The method of that name whose parameters are of exactly those types, or null. */
  default IMethodInfo getMethod(String methodName, IType... parameterTypes) {
    for (IMethodInfo method : getMethods()) {
      IParameterInfo[] parameters = method.getParameters();
      if (method.getDisplayName().equals(methodName) && parameters.length == parameterTypes.length) {
        boolean same = true;
        for (int i = 0; i < parameters.length; i++) {
          same &= parameters[i].getFeatureType().equals(parameterTypes[i]);
        }
        if (same) {
          return method;
        }
      }
    }
    return null;
  }

  /** The methods that code of the given type sees: here all of them. */
  default List<? extends IMethodInfo> getMethods(IType whosAskin) {
    return getMethods();
  }

  List<? extends IConstructorInfo> getConstructors();

  List<? extends IPropertyInfo> getProperties();

  /** The property of that name, or null. */
  default IPropertyInfo getProperty(CharSequence name) {
    for (IPropertyInfo property : getProperties()) {
      if (property.getName().contentEquals(name)) {
        return property;
      }
    }
    return null;
  }

  /** The events that instances of the type raise: only entity types have some. */
  default List<? extends IEventInfo> getEvents() {
    return Collections.emptyList();
  }

  /** The type's doc comment, or null (Java classes carry none at run time). */
  String getDescription();

  boolean hasAnnotation(IType annotationType);

  /** The type's annotations of that type, in the order they are written; none where no values are known. */
  default List<IAnnotationInfo> getAnnotationsOfType(IType annotationType) {
    return Collections.emptyList();
  }

  /**
   * The type's annotations of that type, or null when it has none. Callers read the result as the
   * list of getAnnotationsOfType or as its first annotation: it is both (Annotations).
   */
  @SuppressWarnings("unchecked")
  default <T> T getAnnotation(IType annotationType) {
    List<IAnnotationInfo> annotations = getAnnotationsOfType(annotationType);
    return annotations.isEmpty() ? null : (T) new Annotations(annotations);
  }

  /** Annotations of one type, which stand for the first of them too. */
  class Annotations extends ArrayList<IAnnotationInfo> implements IAnnotationInfo {
    Annotations(List<IAnnotationInfo> annotations) {
      super(annotations);
    }

    @Override
    public IType getType() {
      return get(0).getType();
    }

    @Override
    public Object getInstance() {
      return get(0).getInstance();
    }
  }

  /** Why the type is deprecated, or null: no reason is known here beyond its annotations. */
  default String getDeprecatedReason() {
    return null;
  }
}
