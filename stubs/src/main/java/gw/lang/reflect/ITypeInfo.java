// Stand-in for the Gosu type system's member information of a type: its methods, constructors and
// properties (inherited ones included, each telling its owner type) and its description.
package gw.lang.reflect;

import java.util.List;

public interface ITypeInfo {
  List<? extends IMethodInfo> getMethods();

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

  /** The type's doc comment, or null (Java classes carry none at run time). */
  String getDescription();

  boolean hasAnnotation(IType annotationType);
}
