// Stand-in for the Gosu type system's caller of a method: calls it on an object (null for a static
// method) with the arguments.
package gw.lang.reflect;

public interface IMethodCallHandler {
  Object handleCall(Object ctx, Object... args);
}
