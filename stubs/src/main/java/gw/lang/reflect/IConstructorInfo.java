// Stand-in for the Gosu type system's constructor.
package gw.lang.reflect;

public interface IConstructorInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();

  /** The exceptions it declares; a Gosu constructor declares none. */
  default java.util.List<IExceptionInfo> getExceptions() {
    return java.util.Collections.emptyList();
  }
}
