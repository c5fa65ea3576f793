// Stand-in for the Gosu type system's method.
package gw.lang.reflect;

public interface IMethodInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();

  IType getReturnType();

  /** The text of the doc comment's @return tag, or null. */
  String getReturnDescription();
}
