// Stand-in for the Gosu runtime's entry point; tools use it to find the runtime's class loader.
package gw.lang;

public final class Gosu {
  private Gosu() {
  }
}
