/*
 * Builds an EntityModelReferenceData index from an unmarshalled entity model in a single pass.
 * parseElement copies the header attributes. It then registers each top-level object by its
 * runtime type and walks its fields and, for entities, its nested subtypes. Every field lands in
 * the column map. Typekey fields add typelist back-references, and foreign key and array fields
 * add entity back-references keyed by the target's idref. Subtypes are registered with the
 * persistent and loadable flags of the top-level entity they sit under, not with their own
 * attributes.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

import com.elnovio.tools.dictionary.data.xml.schema.model.Array;
import com.elnovio.tools.dictionary.data.xml.schema.model.Delegate;
import com.elnovio.tools.dictionary.data.xml.schema.model.Entity;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityModel;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.ForeignKey;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeKey;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

public class EntityModelXmlReferenceParser {

    /**
     * Returns a fresh index on each call; the model is only read.
     */
    public EntityModelReferenceData parseElement(final EntityModel entityModel) throws Throwable {
        EntityModelReferenceData referenceData = new EntityModelReferenceData();

        // product name and version
        referenceData.setProductName(entityModel.getAppName());
        referenceData.setProductVersion(entityModel.getAppVersion());
        referenceData.setEntityModelVersion(entityModel.getModelVersion());

        for (final Object object : entityModel.getObjects()) {
            parseEntityElement(object, referenceData);
        }
        return referenceData;
    }

    private void parseEntityElement(final Object object, final EntityModelReferenceData referenceData) throws XMLStreamException, ParserConfigurationException {
        // Both flags start false, so a delegate, or any EntityBase that is not an Entity, is
        // walked with false flags.
        boolean isPersistent = false;
        boolean isLoadable = false;
        if (object instanceof TypeList) {
            referenceData.addTypelistTable(((TypeList) object).getId());
        } else if (object instanceof Entity) {
            final Entity entity = (Entity) object;
            final String tableName = entity.getTableName();
            // An entity counts as persistent only when its tableName attribute was present,
            // because an absent attribute leaves the field null.
            isPersistent = tableName != null;
            isLoadable = entity.isLoadable();
            referenceData.addEntityTable(entity.getId(), isPersistent, isLoadable);
        } else if (object instanceof Delegate) {
            referenceData.addEntityTable(((Delegate) object).getId(), false, false);
        }
        // Runs after the type-specific branch so the flags computed there reach the recursive
        // walk.
        if (object instanceof EntityBase) {
            parseEntityElement((EntityBase) object, referenceData, isPersistent, isLoadable);
        }
    }

    /**
     * For each field it first records a column entry under this entity's id and then adds a target
     * reference by field kind. Columns, derived columns and monetary amounts only reach the column
     * map. Only Entity instances have subtypes to descend into.
     */
    private void parseEntityElement(final EntityBase entity, final EntityModelReferenceData referenceData, final boolean persistent, final boolean loadable) {
        for (final FieldBase field : entity.getFields()) {
            addFieldReference(field, referenceData, entity.getId());
            if (field instanceof TypeKey) {
                addTargetTypelistReference((TypeKey) field, referenceData, entity.getId());
            } else if (field instanceof ForeignKey || field instanceof Array) {
                addTargetEntityReference(field, referenceData, entity.getId());
            }
        }
        if (entity instanceof Entity) {
            for (final Entity subtype : ((Entity) entity).getSubtypes()) {
                // Each subtype is registered before its own fields are walked, with this entity as
                // its recorded supertype. With A containing B containing C, B maps to A and C maps
                // to B.
                addSubtypeReference(subtype, referenceData, entity.getId(),
                        persistent, loadable);
                // Passes the same flags down unchanged, so a whole subtree inherits the top-level
                // entity's persistence and loadability.
                parseEntityElement(subtype, referenceData, persistent, loadable);
            }
        }
    }

    private void addFieldReference(final FieldBase field, final EntityModelReferenceData referenceData, final String typeName) {
        final String columnName = field.getName();
        final boolean isExtension = field.isExtension();
        referenceData.addColumnMap(columnName, typeName, isExtension);
    }

    private String addSubtypeReference(final Entity subtype, final EntityModelReferenceData referenceData, final String typeName,
                                       final boolean persistent, final boolean loadable) {
        final String subtypeName = subtype.getId();
        referenceData.addEntityTable(subtypeName, persistent, loadable);
        referenceData.addEntitySuperType(subtypeName, typeName);
        return subtypeName;
    }

    private void addTargetEntityReference(final FieldBase field, final EntityModelReferenceData referenceData, final String typeName) {
        // Keyed by the target entity id. For example, entity "Policy" with foreign key "Account"
        // pointing at "Account" adds (Policy, Account) under "Account" in the FK map.
        final String entityName = field.getTargetEntity().getIdRef();
        // Callers pass only ForeignKey or Array fields, so the else branch means ForeignKey.
        if (field instanceof Array) {
            referenceData.addEntityArrayRef(entityName, typeName, field.getName());
        } else {
            referenceData.addEntityFKRef(entityName, typeName, field.getName());
        }
    }

    private void addTargetTypelistReference(final TypeKey typeKey, final EntityModelReferenceData referenceData, final String typeName) {
        // Files the ref under the target typelist id with this entity and the typekey field name
        // as the link.
        final String typelistName = typeKey.getTargetTypeList().getIdRef();
        referenceData.addTypelistRef(typelistName, typeName, typeKey.getName());
    }
}
