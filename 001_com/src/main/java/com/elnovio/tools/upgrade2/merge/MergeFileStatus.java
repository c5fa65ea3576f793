/*
 * Lists the categories a merge file can fall into, each with a display color, plus three
 * predicates that group the six single-side statuses and the three conflicting ones.
 */
package com.elnovio.tools.upgrade2.merge;

import java.awt.Color;

/**
 * An enum of status types.
 */
public enum MergeFileStatus {
  Unmergeable(Color.BLACK),
  GW_ADD(Color.DARK_GRAY),
  GW_EDIT(Color.GRAY),
  GW_DELETE(Color.LIGHT_GRAY),
  CUSTOMER_ADD(new Color(0x33,0x99,0x33)), //green
  CUSTOMER_EDIT(Color.BLUE),
  CUSTOMER_DELETE(new Color(0xFF,0xAA,0x66)), //orange
  BOTH_ADD(new Color(0x66,0x00,0xFF)), //purple
  BOTH_EDIT(Color.RED),
  EDIT_DELETE(new Color(0xFF,0x66,0x00)), //orange/red
  /**
   * Shares BLACK with Unmergeable, so color alone does not identify the status.
   */
  NO_CHANGE(Color.BLACK);

  private Color _color;

  MergeFileStatus( Color color ) {
    _color = color;
  }

  public Color getColor() {
    return _color;
  }

  public boolean isGWChange() {
    return this == GW_ADD || this == GW_EDIT || this == GW_DELETE;
  }

  public boolean isCustomerChange() {
    return this == CUSTOMER_ADD || this == CUSTOMER_EDIT || this == CUSTOMER_DELETE;
  }

  public boolean isComplexChange() {
    return this == BOTH_ADD || this == BOTH_EDIT || this == EDIT_DELETE;
  }
}
