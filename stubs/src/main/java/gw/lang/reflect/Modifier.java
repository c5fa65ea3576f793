// Stand-in for the Gosu type system's modifiers of a feature: the same bits as Java's.
package gw.lang.reflect;

public final class Modifier {
  private Modifier() {
  }

  public static boolean isStatic(int modifiers) {
    return java.lang.reflect.Modifier.isStatic(modifiers);
  }
}
