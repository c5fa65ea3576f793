package com.elnovio.tools.entitygen.schema;

import java.util.List;

/**
 * contains information that is required for generating code for some kind of model object
 */
public interface IObjectCodegenInfo {
    String getJavaClass();
    String getName();

    /**
     * Subtype typelists return sorted ".eti" names; entity infos throw
     * UnsupportedOperationException.
     */
    List<String> getDefinitionFiles();
}
