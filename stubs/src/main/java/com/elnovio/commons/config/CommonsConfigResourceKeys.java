// Stand-in for the platform's keys of the configuration resources shared by its products.
package com.elnovio.commons.config;

import com.elnovio.modules.key.SingleFileKey;

public final class CommonsConfigResourceKeys {
  /** The Gosu registry of the application. */
  public static final SingleFileKey REGISTRY_GOSU_XML = new SingleFileKey("config/registry-gosu.xml");

  private CommonsConfigResourceKeys() {
  }
}
