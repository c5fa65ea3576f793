package com.elnovio.tools.locale.module.change;

public enum Action {
    NO_ACTION,
    CREATE, // create new
    COPY,
    COPY_TO_MODULE,
    COPY_TO_STAGING,
    DELETE,
    DELETE_IN_MODULE,
    DELETE_IN_STAGING,
    PATCH,
    UNPATCH, // remove patch in staging
    OVERWRITE, // overwrite patch in staging
    ARCHIVE, // zip the source to staging 
    RESTORE, //restore backup file to staging
    MERGE, // properties file merging
    EXTRACT, // extract the zip to directory of staging.
    /**
     * The spelling is part of the constant name, and toString shows it in action strings.
     */
    COMPRESSE // compress target resource
    ;
}
