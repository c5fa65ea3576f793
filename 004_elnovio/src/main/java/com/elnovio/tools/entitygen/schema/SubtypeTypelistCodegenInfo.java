/*
 * Typelist view built from a loaded typelist node whose typecodes are looked up as entity names.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtypeTypelistCodegenInfo implements ITypelistCodegenInfo {
    private final TypelistNode _typelist;

    public SubtypeTypelistCodegenInfo(TypelistNode subtypeTypelist) {
        _typelist = subtypeTypelist;
    }

    public String getJavaClass() {
        return _typelist . getJavaClassName();
    }

    public String getName() {
        return _typelist . getName();
    }

    public List<String> getDefinitionFiles() {
        ArrayList<String> result = new ArrayList<String>();
        for (TypecodeNode typecode : _typelist . getTypecodes()) {
            // Each typecode maps to one file named after its code; sorting gives a stable order,
            // e.g. Home and Auto give Auto.eti, Home.eti.
            result.add(typecode . getCode() + ".eti");
        }
        Collections.sort(result);
        return result;
    }

    public boolean includesTypecode(String code) {
        // A typecode is included only when an entity of that name is loaded and is not a customer
        // extension.
        EntityNodeBase subtype = MetadataLoader.getInstance().getEntity(code);
        return subtype != null && !subtype.isCustomerExtension();
    }

}
