// Stand-in for the platform's keys of the configuration resources shared by its products.
package com.elnovio.commons.config;

import com.elnovio.modules.key.LocaleFileKey;
import com.elnovio.modules.key.SingleFileKey;

public final class CommonsConfigResourceKeys {
  /** The Gosu registry of the application. */
  public static final SingleFileKey REGISTRY_GOSU_XML = new SingleFileKey("config/registry-gosu.xml");

  /** The typekey names and descriptions of a locale (see TypeKeyLocalizationCache). */
  public static final LocaleFileKey TYPELIST_PROPERTIES = new LocaleFileKey("config/locale", "typelist.properties");

  private CommonsConfigResourceKeys() {
  }
}
