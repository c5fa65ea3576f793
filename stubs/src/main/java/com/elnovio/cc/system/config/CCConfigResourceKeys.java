// Stand-in for the claims product's keys of its configuration resources: the platform's keys and
// those of the product's own files that the tools name.
package com.elnovio.cc.system.config;

import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;

public class CCConfigResourceKeys extends PLConfigResourceKeys {
  /** The cost types and criteria by which aggregate limits are counted. */
  public static final SingleFileKey AGGREGATELIMITUSED_CONFIG_XML = new SingleFileKey("config/aggregatelimit/aggregatelimitused-config.xml");

  private CCConfigResourceKeys() {
  }
}
