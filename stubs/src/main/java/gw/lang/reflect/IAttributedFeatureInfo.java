// Stand-in for the Gosu type system's feature with modifiers: methods, constructors, properties.
package gw.lang.reflect;

public interface IAttributedFeatureInfo extends IFeatureInfo {
  boolean isPublic();

  boolean isProtected();

  boolean isPrivate();

  boolean isStatic();

  boolean isAbstract();

  boolean isFinal();

  /** Whether the feature is hidden from code: none is here. */
  default boolean isHidden() {
    return false;
  }

  /** Whether Gosu code may use it: a public feature may. */
  default boolean isScriptable() {
    return isPublic();
  }

  /** Whether it is deprecated: known for properties only. */
  default boolean isDeprecated() {
    return false;
  }
}
