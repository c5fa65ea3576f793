/*
 * Read-only view that a code generator consumes for entities, entity extensions and aspects;
 * EntityCodegenInfoBase subclasses and AspectCodegenInfo implement it. Not every member is
 * meaningful for every kind. Aspect infos throw from getRequires and getRootEntity, entity infos
 * throw from getAspectOwner, and both throw from getDefinitionFiles.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;

public interface IEntityCodegenInfo extends IObjectCodegenInfo {
    Iterable<? extends AspectDef> getAspects();
    String getDescription();

    EntityTypeAttributes getEntityType();
    boolean isExtendable();
    boolean isFinal();
    boolean isValidatable();
    boolean isAspect();
    boolean isDelegate();
    String getRequires();
    boolean isComponent();
    boolean isApprovable();
    EntityNodeBase getRootEntity();

    Iterable<? extends EventNode> getEvents();
    boolean hasEvents();

    Iterable<? extends DelegateNode> getDelegates();

    Iterable<? extends ImplementsInterfaceNode> getImplementsInterfaces();

    Iterable<? extends FieldNodeBase> getFields();

    String getEffDatedBranchType();
    boolean isSubtype();
    /**
     * Only aspects have an owning entity.
     */
    EntityNodeBase getAspectOwner();
    String getEntityName();
    String getSuperClassName();

    boolean isGenerateCode();
}
