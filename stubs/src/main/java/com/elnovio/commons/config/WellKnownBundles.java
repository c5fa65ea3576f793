// Stands in for the platform's names of the localized files every locale folder may hold.
package com.elnovio.commons.config;

public final class WellKnownBundles {
  /** The display keys of a locale. */
  public static final String DISPLAY_PROPERTIES = "display.properties";

  private WellKnownBundles() {
  }
}
