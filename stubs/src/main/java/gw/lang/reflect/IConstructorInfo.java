// Stand-in for the Gosu type system's constructor.
package gw.lang.reflect;

public interface IConstructorInfo extends IAttributedFeatureInfo {
  IParameterInfo[] getParameters();
}
