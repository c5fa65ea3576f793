// Stand-in for the platform's configuration of a section: a top-level element that other PCFs
// include (see PCFElementConfig), in one configuration a mode.
package com.elnovio.pl.web.config;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

public class SectionWidgetConfig extends PCFElementConfig {
  public SectionWidgetConfig(PLXMLNode node) {
    super(node, null);
  }

  public String getMode() {
    return getXMLNode().getAttributeValue("mode");
  }

  /** The configurations of the section's modes: the top-level elements of its id, this one among them. */
  public List<PCFElementConfig> getConfigsForAllModes() {
    List<PCFElementConfig> configs = new ArrayList<>();
    for (PLXMLNode node : PLDependencies.getPCFService().getPCFNodeMap().getNodesByID(getId())) {
      configs.add(node == getXMLNode() ? this : new SectionWidgetConfig(node));
    }
    return configs;
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected PCFElement createElement(PCFElement parent) {
    return new SectionWidget(this, parent);
  }
}
