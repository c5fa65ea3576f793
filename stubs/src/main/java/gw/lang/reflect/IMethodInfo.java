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

  /** Calls the method; only Java methods can be called here, Gosu being compiled by nothing. */
  default IMethodCallHandler getCallHandler() {
    throw new UnsupportedOperationException(getOwnersType().getName() + "." + getName()
        + " is a Gosu method, and no Gosu is compiled here");
  }
}
