// Stand-in for the platform's toolbar button configuration, kept to reading a button's flags: the
// names of the toolbar flags (ToolbarFlag elements of an iterator's rows) that the button requires,
// separated by commas.
package com.elnovio.pl.web.panel.toolbar;

import java.util.Set;

public class ToolbarButtonWidgetConfig {
  private ToolbarButtonWidgetConfig() {
  }

  /** Adds each flag the restrictions name to requiredFlags; a name that is no identifier throws. */
  public static void verifyRestrictions(String restrictions, Set<String> requiredFlags) {
    for (String flag : restrictions.split(",")) {
      String name = flag.trim();
      if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))
          || !name.chars().allMatch(Character::isJavaIdentifierPart)) {
        throw new IllegalArgumentException("Not a toolbar flag name: \"" + name + "\" in flags \"" + restrictions + "\"");
      }
      requiredFlags.add(name);
    }
  }
}
