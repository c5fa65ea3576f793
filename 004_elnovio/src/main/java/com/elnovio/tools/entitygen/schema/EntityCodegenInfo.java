/*
 * Codegen view of a full entity definition: the superclass is the parent entity's Java class, the
 * delegates are all of the entity's declared delegates, and the field list appends the two
 * bookkeeping fields after the declared ones.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;

import java.util.ArrayList;

public class EntityCodegenInfo extends EntityCodegenInfoBase {

    public EntityCodegenInfo(EntityNodeBase entity, EntityDef entityDef) {
        super(entityDef, entity);
    }

    public String getSuperClassName() {
        EntityNodeBase superEntity = getEntity() . getSuperEntity();
        // A root entity has no super entity and so yields null.
        return superEntity == null ? null : superEntity . getJavaClassName();
    }

    public Iterable<? extends DelegateNode> getDelegates () {
        return getEntity() . getDeclaredDelegates();
    }

    public ArrayList<FieldNodeBase> getFields() {
        // The base builds a fresh list on each call, so appending here changes nothing shared.
        ArrayList<FieldNodeBase> fields = super.getFields();

        // Only non-subtypes add the LoadCommandID and LockingColumn fields; subtypes get them from the super type.
        if (!isSubtype())
        {
            FieldNodeBase field = getEntity().getField("LoadCommandID");
            if (field != null) {
                fields.add(field);
            }
            field = getEntity().getField("LockingColumn");
            if (field != null) {
                fields.add(field);
            }
        }

        return fields;
    }

}
