/*
 * Typelist view that also decides which typecodes belong in the output.
 */
package com.elnovio.tools.entitygen.schema;

public interface ITypelistCodegenInfo extends IObjectCodegenInfo {
    boolean includesTypecode(String code);
}
