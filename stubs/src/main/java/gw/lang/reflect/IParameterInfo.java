// Stand-in for the Gosu type system's parameter; its description is its @param text.
package gw.lang.reflect;

public interface IParameterInfo extends IFeatureInfo {
  IType getFeatureType();
}
