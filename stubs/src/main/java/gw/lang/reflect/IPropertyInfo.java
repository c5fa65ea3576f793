// Stand-in for the Gosu type system's property: a Gosu property or exposed var, a Java public field
// or bean getter.
package gw.lang.reflect;

public interface IPropertyInfo extends IAttributedFeatureInfo {
  IType getFeatureType();

  /** Every property known here has a getter, field or var to read. */
  default boolean isReadable() {
    return true;
  }

  /** Known for the properties of XML types only; Java and Gosu properties do not tell. */
  default boolean isWritable() {
    throw new UnsupportedOperationException("Whether " + getName() + " can be set is not known here");
  }

  /** Known for the properties of XML types only: nothing runs Java or Gosu properties through here. */
  default IPropertyAccessor getAccessor() {
    throw new UnsupportedOperationException("No accessor of " + getName() + " here");
  }
}
