// Stands in for the platform's schema node of the PCF element <CheckedValuesToolbarButton>.
package com.elnovio.pl.web.schema.current;

import gw.xml.parser2.PLXMLNode;

public class CheckedValuesToolbarButtonNode extends PLXMLNode {
  public static final String CHECKED_ROW_ACTION = "checkedRowAction";
  /** The kind of the button's menu items. */
  public static final Class<AbstractCheckedValuesMenuItemNode> CHECKED_VALUES_MENU_ITEMS = AbstractCheckedValuesMenuItemNode.class;

  public CheckedValuesToolbarButtonNode() {
    super("CheckedValuesToolbarButton");
  }
}
