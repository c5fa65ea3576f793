// Stand-in for the Gosu runtime's entry point; tools use it to find the runtime's class loader, and a
// compiled Gosu program hands it its command-line arguments.
package gw.lang;

public final class Gosu {
  private static String[] _rawArgs = new String[0];

  private Gosu() {
  }

  public static void setRawArgs(String[] args) {
    _rawArgs = args.clone();
  }
}
