// Stand-in for the Gosu type system's feature: a member or parameter of a type.
package gw.lang.reflect;

public interface IFeatureInfo {
  /** For a method or constructor its signature, e.g. "format(java.lang.String, int)"; else its name. */
  String getName();

  /** The plain name, e.g. "format"; a constructor's is its type's relative name. */
  String getDisplayName();

  /** The doc comment text, or null. */
  String getDescription();

  /** The type that declares the feature. */
  IType getOwnersType();
}
