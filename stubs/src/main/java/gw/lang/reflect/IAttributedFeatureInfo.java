// Stand-in for the Gosu type system's feature with modifiers: methods, constructors, properties.
package gw.lang.reflect;

public interface IAttributedFeatureInfo extends IFeatureInfo {
  boolean isPublic();

  boolean isProtected();

  boolean isPrivate();

  boolean isStatic();

  boolean isAbstract();

  boolean isFinal();
}
