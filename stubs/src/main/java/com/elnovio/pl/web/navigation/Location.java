// Stand-in for the platform's location at run time: the top of the widgets of a location's page.
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElement;

public class Location extends PCFElement<LocationConfig> {
  public Location(LocationConfig config, PCFElement<?> parent) {
    super(config, parent);
  }

  public String getId() {
    return getConfig().getId();
  }
}
