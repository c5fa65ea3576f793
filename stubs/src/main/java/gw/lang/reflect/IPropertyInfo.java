// Stand-in for the Gosu type system's property: a Gosu property or exposed var, a Java public field
// or bean getter.
package gw.lang.reflect;

public interface IPropertyInfo extends IAttributedFeatureInfo {
  IType getFeatureType();
}
