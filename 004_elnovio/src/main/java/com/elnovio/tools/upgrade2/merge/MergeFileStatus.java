/*
 * Status of a merge entry, each with a display colour and grouped by three predicates: base-only
 * changes, customer-only changes, and changes on both sides. Unmergeable and NO_CHANGE share black
 * and belong to no group. Ordinals index the per-status counts in ConfigMergeList.
 */
package com.elnovio.tools.upgrade2.merge;

import java.awt.Color;

public enum MergeFileStatus {
    Unmergeable(Color.BLACK),
    GW_ADD(Color.DARK_GRAY),
    GW_EDIT(Color.GRAY),
    GW_DELETE(Color.LIGHT_GRAY),
    CUSTOMER_ADD(new Color(0x33, 0x99, 0x33)),
    CUSTOMER_EDIT(Color.BLUE),
    BOTH_ADD(new Color(0x66, 0x00, 0xFF)),
    BOTH_EDIT(Color.RED),
    EDIT_DELETE(new Color(0xFF, 0x66, 0x00)),
    NO_CHANGE(Color.BLACK);
    
    
    private Color _color;
    
    MergeFileStatus(Color color) {
        _color = color;
    }
    
    
    public Color getColor() {
        return _color;
    }
    
    public boolean isGWChange() {
        return this == GW_ADD || this == GW_EDIT || this == GW_DELETE;
    }
    
    public boolean isCustomerChange() {
        return this == CUSTOMER_ADD || this == CUSTOMER_EDIT;
    }
    
    public boolean isComplexChange() {
        return this == BOTH_ADD || this == BOTH_EDIT || this == EDIT_DELETE;
    }
    
}
