/*
 * Presents one aspect declared inside an entity definition through the entity codegen interface,
 * pairing the parsed AspectDef with the entity node that owns it. Name, Java class and description
 * come from the AspectDef, and the entity name comes from the owner. Most flags are fixed answers:
 * it is an aspect, it is final, it is not extendable, and isGenerateCode is false. Fields are
 * resolved lazily by looking up each aspect field name on the owning entity. Equality and hashing
 * use only the AspectDef, so two wrappers of the same aspect with different owners compare equal.
 */
package com.elnovio.tools.entitygen.schema;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;

import java.util.Collections;
import java.util.List;

public class AspectCodegenInfo implements IEntityCodegenInfo {

    private final EntityNodeBase _entity;
    private final AspectDef _aspectDef;

    public AspectCodegenInfo(EntityNodeBase entity, AspectDef aspectDef)
    {
        _entity = entity;
        _aspectDef = aspectDef;
    }

    public EntityNodeBase getAspectOwner() {
        return _entity;
    }

    public String getSuperClassName() {
        return null;
    }

    public boolean isGenerateCode() {
        return false;
    }

    public Iterable<? extends DelegateNode> getDelegates () {
        return Collections.emptyList();
    }

    public String getDescription() {
        return _aspectDef . getDescription();
    }

    public String getEffDatedBranchType() {
        return null;
    }

    public EntityTypeAttributes getEntityType() {
        return EntityTypeAttributes.ASPECT;
    }

    public Iterable<? extends ImplementsInterfaceNode> getImplementsInterfaces() {
        return Collections.emptyList();
    }

    /**
     * Requires, root entity and definition files have no meaning for an aspect, so all three
     * throw; callers must not ask them of an aspect.
     */
    public String getRequires() {
        throw new UnsupportedOperationException();
    }

    public EntityNodeBase getRootEntity() {
        throw new UnsupportedOperationException();
    }

    public Iterable<? extends EventNode> getEvents() {
        return Collections.emptyList();
    }

    public boolean hasEvents() {
        return false;
    }

    public boolean isApprovable() {
        return false;
    }

    public boolean isAspect() {
        return true;
    }

    public boolean isComponent() {
        return false;
    }

    public boolean isDelegate() {
        return false;
    }

    public boolean isExtendable() {
        return false;
    }

    public boolean isFinal() {
        return true;
    }

    public boolean isSubtype() {
        return false;
    }

    public boolean isValidatable() {
        return false;
    }

    public List<String> getDefinitionFiles() {
        throw new UnsupportedOperationException();
    }

    public String getJavaClass() {
        return _aspectDef . getJavaClass();
    }

    public String getName() {
        return _aspectDef . getName();
    }

    public Iterable<? extends AspectDef> getAspects() {
        return Collections.emptyList();
    }

    public String getEntityName() {
        return _entity . getEntityName();
    }

    /**
     * Guava's transform returns a live view, so each iteration looks every field up again on the
     * owning entity; the order follows the aspect's field elements.
     */
    public Iterable<? extends FieldNodeBase> getFields() {
        return Iterables.transform(
                _aspectDef.getFields(), new Function<FieldDef, FieldNodeBase>() {
                    @Override
                    public FieldNodeBase apply(FieldDef o) {
                        return _entity.getField(o.getName());
                    }
                }
            );
    }

    /**
     * Compares only the AspectDef so that it agrees with hashCode; using getClass rather than
     * instanceof keeps other IEntityCodegenInfo types unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AspectCodegenInfo that = (AspectCodegenInfo) o;

        if (!_aspectDef.equals(that._aspectDef)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return _aspectDef.hashCode();
    }
}
