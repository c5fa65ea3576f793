// Stand-in for the platform's configuration of an exposed iterator (ExposeIterator), kept to the
// name it is exposed under when it has no name attribute.
package com.elnovio.pl.web.symbol;

public class ExposeElementConfig {
  private ExposeElementConfig() {
  }

  /** The last part of the widget path: "PanelRef.Iterator" gives Iterator, "Iterator" itself. */
  public static String getName(String widget) {
    return widget.substring(widget.lastIndexOf('.') + 1);
  }
}
