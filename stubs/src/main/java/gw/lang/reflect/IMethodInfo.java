// Stand-in for the Gosu type system's method.
package gw.lang.reflect;

public interface IMethodInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();

  IType getReturnType();

  /** The exceptions it declares; a Gosu method declares none. */
  default java.util.List<IExceptionInfo> getExceptions() {
    return java.util.Collections.emptyList();
  }

  /** The text of the doc comment's @return tag, or null. */
  String getReturnDescription();

  /** Calls the method; only Java methods can be called here, Gosu being compiled by nothing. */
  default IMethodCallHandler getCallHandler() {
    throw new UnsupportedOperationException(getOwnersType().getName() + "." + getName()
        + " is a Gosu method, and no Gosu is compiled here");
  }
}
