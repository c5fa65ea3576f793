package com.elnovio.tools.entitygen.schema;

import gw.xml.parser2.PLXMLNode;

/**
 * Managed metadata unit for which code may be generated
 */
public abstract class CodeUnitDef extends PLXMLNode
{
    public abstract String getJavaClass();
    public abstract String getName();
    /**
     * Subclasses may narrow this further; EntityDef also excludes special delegates.
     */
    public boolean isGenerateCode() {
        return getJavaClass() != null; // if there is no java class associated with this type, no codegen
    }
}
