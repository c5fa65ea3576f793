// Stand-in for the Gosu type system's exception that a method or constructor declares: a feature
// named by the exception type's full name (its display name the type's relative name).
package gw.lang.reflect;

public interface IExceptionInfo extends IFeatureInfo {
  IType getExceptionType();
}
