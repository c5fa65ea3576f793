// Stand-in for the Gosu type system's method.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;

public interface IMethodInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();

  IType getReturnType();

  /** The text of the doc comment's @return tag, or null. */
  String getReturnDescription();

  /** The exceptions the method declares: a Java method's throws clause; Gosu declares none. */
  default List<IExceptionInfo> getExceptions() {
    return Collections.emptyList();
  }

  /** The method's annotations of that type: a Gosu method's, from its source; none for others. */
  default List<IAnnotationInfo> getAnnotationsOfType(IType annotationType) {
    return Collections.emptyList();
  }

  default boolean hasAnnotation(IType annotationType) {
    return !getAnnotationsOfType(annotationType).isEmpty();
  }

  /** The method's first annotation of that type, or null. */
  default IAnnotationInfo getAnnotation(IType annotationType) {
    List<IAnnotationInfo> annotations = getAnnotationsOfType(annotationType);
    return annotations.isEmpty() ? null : annotations.get(0);
  }

  /** Calls the method; only Java methods can be called here, Gosu being compiled by nothing. */
  default IMethodCallHandler getCallHandler() {
    throw new UnsupportedOperationException(getOwnersType().getName() + "." + getName()
        + " is a Gosu method, and no Gosu is compiled here");
  }
}
