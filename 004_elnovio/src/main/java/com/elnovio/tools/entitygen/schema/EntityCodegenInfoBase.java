/*
 * Shared codegen view for entity and entity-extension definitions, pairing the parsed XML
 * definition with the loaded metadata entity node. Most answers come from the entity node, while
 * names and aspects come from the definition. getFields walks the definition's field elements,
 * resolves each one on the node and expands flattened component references. Subclasses supply
 * getSuperClassName and getDelegates, and isApprovable and isValidatable depend on which delegates
 * a subclass reports. Equality and hashing use only the definition.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ComponentNode;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.EventNode;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityCodegenInfoBase implements IEntityCodegenInfo {
    private final EntityDefBase _entityDef;
    private final EntityNodeBase _entity;

    public EntityCodegenInfoBase(EntityDefBase entityDef, EntityNodeBase entity) {
        _entityDef = entityDef;
        _entity = entity;
    }

    public Iterable<? extends AspectDef> getAspects() {
        return _entityDef.getAspects();
    }

    public String getEntityName() {
        return _entity . getEntityName();
    }

    protected EntityNodeBase getEntity() {
        return _entity;
    }

    protected EntityDefBase getDef() {
        return _entityDef;
    }

    public String getDescription() {
        return getEntity() . getDescription();
    }

    public String getEffDatedBranchType() {
        return getEntity() . getEffDatedBranchType();
    }

    public boolean isSubtype() {
        return getEntity() . getSuperEntity() != null;
    }

    /**
     * Only aspects have an owner, so this throws for entities.
     */
    public EntityNodeBase getAspectOwner() {
        throw new UnsupportedOperationException();
    }

    public EntityTypeAttributes getEntityType() {
        return getEntity() . getEntityType();
    }

    public Iterable<? extends EventNode> getEvents() {
        return getEntity() . getDeclaredEvents();
    }

    public boolean hasEvents() {
        return getEntity() . hasEvents();
    }
    
    public Iterable<? extends ImplementsInterfaceNode> getImplementsInterfaces() {
        return getEntity() . getImplementsInterfaces();
    }

    /**
     * Casts the entity node to DelegateNode, so it only works when isDelegate is true.
     */
    public String getRequires() {
        return ((DelegateNode)getEntity()).getRequires();
    }

    /**
     * Follows super-entity links to the top, e.g. C extends B extends A returns A; an entity with
     * no super entity returns itself.
     */
    public EntityNodeBase getRootEntity () {
        EntityNodeBase root = getEntity();

        EntityNodeBase superEntity;
        while ((superEntity = root.getSuperEntity()) != null) {
            root = superEntity;
        }
        return root;
    }

    public boolean isApprovable() {
        return declaresDelegate("Approvable");
    }

    /**
     * Looks up the named delegate through the metadata loader singleton and checks whether it is
     * assignable from any delegate the subclass reports, so a delegate that extends the named one
     * also counts.
     */
    private boolean declaresDelegate(String delegateName) {
        EntityNodeBase delegate = MetadataLoader.getInstance().getEntity(delegateName);
        for (DelegateNode declaredDelegate : getDelegates()) {
            if (delegate.isAssignableFrom(declaredDelegate)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAspect() {
        return false;
    }

    public boolean isComponent() {
        return getEntity() instanceof ComponentNode;
    }

    public boolean isDelegate() {
        return getEntity() instanceof DelegateNode;
    }

    public boolean isExtendable() {
        return getEntity() . isExtendable();
    }

    public boolean isFinal() {
        return getEntity() . isFinal();
    }

    public boolean isValidatable() {
        return declaresDelegate("Validatable");
    }

    public List<String> getDefinitionFiles() {
        throw new UnsupportedOperationException();
    }

    public String getJavaClass() {
        return _entity . getJavaClassName();
    }

    public boolean isGenerateCode() {
        return getEntity() . isGenerateCode();
    }

    public String getName() {
        return _entityDef . getName();
    }

    public ArrayList<FieldNodeBase> getFields() {
        ArrayList<FieldNodeBase> fields = new ArrayList<FieldNodeBase>();
        // Output order is each declared field, immediately followed by the fields of the component
        // it flattens, if any.
        for (FieldDef fieldDef : getDef() . getFields()) {
            FieldNodeBase field = _entity.getField(fieldDef.getName());
            fields.add(field);
            if (field instanceof ComponentRefNode) {
                ComponentRefNode componentRef = (ComponentRefNode) field;
                if (componentRef.isFlatten()) {
                    // A flattened component reference contributes the component's declared fields,
                    // looked up on this entity under their prefixed names, e.g. prefix Home and
                    // component field Street give HomeStreet; without a prefix the plain name is
                    // used.
                    EntityNodeBase component = MetadataLoader.getInstance().getEntity(componentRef.getRef());
                    String prefix = componentRef.getPrefix();
                    for (FieldNodeBase componentField : component.getDeclaredFields()) {
                        fields.add(_entity.getField(prefix == null ? componentField.getName() : prefix + componentField.getName()));
                    }
                }
            }
        }
        return fields;
    }

    /**
     * The getClass comparison keeps an entity info and an extension info over the same definition
     * unequal; the entity node takes no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EntityCodegenInfoBase that = (EntityCodegenInfoBase) o;

        if (!_entityDef.equals(that._entityDef)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return _entityDef.hashCode();
    }
}
