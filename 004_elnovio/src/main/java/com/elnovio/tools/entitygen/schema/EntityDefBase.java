/*
 * Common base for entity and extension definitions; it answers membership questions by scanning
 * child elements of the right node class in document order.
 */
package com.elnovio.tools.entitygen.schema;

import com.elnovio.commons.metadata.schema.dm2.DelegateNode;

public abstract class EntityDefBase extends CodeUnitDef
{
    /**
     * Uses an exact, case-sensitive name match; fieldName must not be null, since equals is called
     * on it.
     */
    public boolean declaresField(String fieldName) {
        for (FieldDef fieldDef : getFields()) {
            if (fieldName.equals(fieldDef.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean declaresAspect(String aspectName) {
        for (AspectDef aspectDef : getAspects()) {
            if (aspectName.equals(aspectDef.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the delegate's name against the implementsEntity children; special delegates count
     * as declared even without such an element.
     */
    public boolean declaresImplementsEntity(DelegateNode delegateName) {
        for (ImplementsEntityDef def : getImplementsEntities()) {
            if (delegateName.getName().equals(def.getName())) {
                return true;
            }
        }
        return delegateName.isSpecialDelegate();
    }

    public Iterable<? extends AspectDef> getAspects() {
        return getChildList(AspectDef.class);
    }
    
    public Iterable<? extends FieldDef> getFields() {
        return getChildList(FieldDef.class);
    }

    public Iterable<? extends ImplementsEntityDef> getImplementsEntities () {
        return getChildList(ImplementsEntityDef.class);
    }

    /**
     * True when an events child is present; its contents are not inspected.
     */
    public boolean hasEvents() {
        return getChildElement(EventsDef.class) != null;
    }

}
