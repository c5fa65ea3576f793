// Stand-in for the platform's configuration of an element that includes a section of another PCF
// through its def attribute, "SectionId(arguments)" (PanelRef, RowSetRef, ListViewInput...).
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.schema.current.PanelRefNode;

import gw.xml.parser2.PLXMLNode;

public abstract class AbstractRefWidgetConfig extends PCFElementConfig {
  protected AbstractRefWidgetConfig(PLXMLNode node, PCFElementConfig parent) {
    super(node, parent);
  }

  public String getSharedSectionId() {
    return referencedId(getXMLNode().getAttributeValue(PanelRefNode.DEF));
  }
}
