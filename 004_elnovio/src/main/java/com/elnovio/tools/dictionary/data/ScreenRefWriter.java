/*
 * Contract for writing where in the user interface one entity field is used, to an output writer.
 */
package com.elnovio.tools.dictionary.data;

import gw.entity.IEntityType;

import java.io.PrintWriter;
import java.util.List;

public interface ScreenRefWriter
{
    void writeScreenRefs(IEntityType entityClass, String fieldName, String elementName, PrintWriter pw, List refItemLinks);
}
