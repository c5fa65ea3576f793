// Stands in for the platform's schema node of the PCF element <ToolbarButtonSetRef>.
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

public class ToolbarButtonSetRefNode extends AbstractPCFXMLNode {
  public static final String TOOLBAR_BUTTON_SET_ATTRIBUTE = "toolbarButtonSet";

  public ToolbarButtonSetRefNode() {
    super("ToolbarButtonSetRef");
  }
}
