// Stand-in for the platform's configuration of a location: a top-level element that is a place of
// its own (a page), not a section (see PCFElementConfig).
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;

import gw.xml.parser2.PLXMLNode;

public class LocationConfig extends PCFElementConfig {
  public LocationConfig(PLXMLNode node) {
    super(node, null);
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected PCFElement createElement(PCFElement parent) {
    return new Location(this, parent);
  }
}
