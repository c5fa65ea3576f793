// Stand-in for the Gosu type system's exception that a method declares.
package gw.lang.reflect;

public interface IExceptionInfo {
  IType getExceptionType();
}
