// Stand-in for the Gosu type system's property: a Gosu property or exposed var, a Java public field
// or bean getter.
package gw.lang.reflect;

public interface IPropertyInfo extends IAttributedFeatureInfo {
  IType getFeatureType();

  /** Whether it has a getter (get accessor, field, var). */
  boolean isReadable();

  /** Whether it has a setter (set accessor, field or var not final). */
  boolean isWritable();

  /** Whether Gosu code may use it. */
  boolean isScriptable();

  boolean isDeprecated();

  /** Why it is deprecated, or null: no reason is known here. */
  default String getDeprecatedReason() {
    return null;
  }

  /** Known for the properties of XML types and of Java bean getters; Gosu and entity properties run nowhere here. */
  default IPropertyAccessor getAccessor() {
    throw new UnsupportedOperationException("No accessor of " + getName() + " here");
  }
}
