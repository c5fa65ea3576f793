// Stand-in for the Gosu runtime's one-argument function, the compiled form of a block.
package gw.lang.function;

public abstract class Function1 {
  public abstract Object invoke(Object argument);
}
