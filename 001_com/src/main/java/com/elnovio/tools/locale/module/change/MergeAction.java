package com.elnovio.tools.locale.module.change;

/**
 * Per-key outcome of a properties-file merge, held by MergeChangeStep.
 */
public enum MergeAction {
    NO_ACTION,
    ADD_BY_CUSTOMER, // add by user
    ADD_BY_ELNOVIO, // add by system
    OVERWRITE_BY_CUSTOMER, // overwrite by user
    OVERWRITE_BY_ELNOVIO, // overwrite by system
    DELETE_BY_CUSTOMER, // delete by user
    DELETE_BY_ELNOVIO; //delete by system
}
