/*
 * Defines four fixed section keys for grouping page elements, each with a display name and a
 * priority; sorting keys in natural order puts Main first, then Menu Links, Menu Actions and Tab
 * Bar.
 */
package com.elnovio.tools.dictionary.security.elements;

public class ElementSections {
  public static final ElementSectionKey TAB_BAR_SECTION = new ElementSectionKey("Tab Bar", 4);
  public static final ElementSectionKey PAGE_ACTIONS_SECTION = new ElementSectionKey("Menu Actions", 3);
  public static final ElementSectionKey PAGE_LINKS_SECTION = new ElementSectionKey("Menu Links", 2);
  public static final ElementSectionKey MAIN_SECTION = new ElementSectionKey("Main", 1);

  public static class ElementSectionKey implements Comparable {

    private String _name;
    private int _priority;

    private ElementSectionKey(String name, int priority) {
      _name = name;
      _priority = priority;
    }

    /**
     * Subtracts priorities, so a lower priority sorts first, e.g. Main (1) against Tab Bar (4)
     * gives -3; any argument that is not a key throws ClassCastException.
     */
    public int compareTo(Object o) {
      return _priority - ((ElementSectionKey) o)._priority;
    }

    public String getName() {
      return _name;
    }

    public String toString() {
      return _name;
    }
  }
}
