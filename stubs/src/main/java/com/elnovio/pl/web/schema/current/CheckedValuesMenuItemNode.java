// Stands in for the platform's schema node of the PCF element <CheckedValuesMenuItem>.
package com.elnovio.pl.web.schema.current;

public class CheckedValuesMenuItemNode extends AbstractCheckedValuesMenuItemNode {
  public static final String CHECKED_ROW_ACTION = "checkedRowAction";

  public CheckedValuesMenuItemNode() {
    super("CheckedValuesMenuItem");
  }
}
