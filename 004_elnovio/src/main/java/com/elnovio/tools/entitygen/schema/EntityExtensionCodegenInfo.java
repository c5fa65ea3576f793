/*
 * Codegen view of an extension definition, which adds to an existing entity rather than defining
 * one.
 */
package com.elnovio.tools.entitygen.schema;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.tools.entitygen.EntityGenDependencies;

public class EntityExtensionCodegenInfo extends EntityCodegenInfoBase {

    public EntityExtensionCodegenInfo(EntityNodeBase entity, EntityExtensionDef entityDef) {
        super(entityDef, entity);
    }

    /**
     * Extends the Java class of the base entity, found by entity name through the metadata
     * service.
     */
    public String getSuperClassName() {
        return EntityGenDependencies.getMDService().getEntity(getEntity().getEntityName()).getJavaClass();
    }

    public Iterable<? extends DelegateNode> getDelegates () {
        // Keeps only the delegates the extension names in implementsEntity or that are special,
        // plus EventAware when the extension has an events element; Guava's filter evaluates this
        // lazily on each iteration.
        return Iterables.filter(
                getEntity().getDeclaredDelegates(),
                new Predicate<DelegateNode>() {
                    public boolean apply(DelegateNode delegate) {
                        return getDef().declaresImplementsEntity(delegate) ||
                                (getDef().hasEvents() && delegate.getName().equals("EventAware"));
                    }
                });
    }

}
