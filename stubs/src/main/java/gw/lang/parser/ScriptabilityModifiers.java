// Stand-in for the Gosu parser's kinds of code that may see a feature: scripts in general and the
// rules.
package gw.lang.parser;

public final class ScriptabilityModifiers {
  public static final ScriptabilityModifiers SCRIPTABLE = new ScriptabilityModifiers("scriptable");
  public static final ScriptabilityModifiers SCRIPTABLE_RULES = new ScriptabilityModifiers("scriptable rules");

  private final String _name;

  private ScriptabilityModifiers(String name) {
    _name = name;
  }

  @Override
  public String toString() {
    return _name;
  }
}
