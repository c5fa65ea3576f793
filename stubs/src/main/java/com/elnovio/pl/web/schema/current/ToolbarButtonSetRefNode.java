// Stands in for the platform's schema node of the PCF element <ToolbarButtonSetRef>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class ToolbarButtonSetRefNode extends PLXMLNode {
  public static final String TOOLBAR_BUTTON_SET_ATTRIBUTE = "toolbarButtonSet";

  public ToolbarButtonSetRefNode() {
    super("ToolbarButtonSetRef");
  }
}
