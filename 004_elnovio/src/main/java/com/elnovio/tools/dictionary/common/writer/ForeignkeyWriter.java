/*
 * Writes one dictionary entry for a foreign key field, unless its column name is excluded. The
 * title reads "foreign key to" plus a type link to the target entity, and
 * getTypeSpecificAttributes supplies the foreign key flags that go with the entry. Foreign keys
 * are never written as localized.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ForeignkeyWriter extends AbstractColumnWriter {

    public void writeColumn(ILinkNode column,
                            PrintWriter pw,
                            Set excludedColumns,
                            boolean isExtension,
                            IEntityTypeInternal tableClass,
                            List refItemLinks) {
        // The exclusion set is checked with the lower-cased column name.
        if (excludedColumns.contains(column.getColumnName().toLowerCase())) {
            return;
        }
        String name = column.getName();
        String[] attributes = getAttributeList(column, tableClass, false);
        writeColumnI(pw,
                name,
                getTitleDesc(column),
                attributes,
                column.getDescription(),
                isExtension,
                column.isDeprecated(),
                tableClass,
                refItemLinks);
    }

    /**
     * Flags come out in a fixed order: export as id, triggers validation, loadable, overwritten on
     * load, then non-null last, unlike the column writer, which puts non-null second. Each label
     * is followed by its glossary link.
     */
    @Override
    protected List<String> getTypeSpecificAttributes(IFieldNode fieldData,
                                                     IEntityTypeInternal ownerType) {
        ArrayList<String> attList = new ArrayList<String>();
        ILinkNode column = (ILinkNode) fieldData;

        // If no property is found under this field name, isLoadable gets null and returns false,
        // so no loadable flag is added.
        IEntityPropInfoInternal property = (IEntityPropInfoInternal) ownerType.getTypeInfo().getProperty(column.getName());

        if (column.isExportAsId()) {
            attList.add("(export as id)" + DictionaryWriterUtil.getGlossaryLink("export as id",
                    "Causes the system to create an appropriate identifier for the referenced entity: for example, " +
                            "ClaimIdentifier if the foreign key points to the claim table."));
        }

        if (column.isTriggersValidation()) {
            attList.add("(triggers validation)" + DictionaryWriterUtil.getGlossaryLink("triggers validation",
                    "Changes to the entity pointed to by this foreign key trigger validation."));
        }

        // For a link node, loadable needs a persistent, loadable owner type, a database column
        // behind the property and a loadable node.
        if (ColumnInfo.isLoadable(ownerType, property, column)) {
            attList.add("(loadable)" + DictionaryWriterUtil.getGlossaryLink("loadable",
                    "The foreign key is loadable via the staging tables."));
        }

        if (column.isOverwrittenInStagingTable()) {
            attList.add("(overwritten on load)" + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
                    "If also loadable, this attribute indicates the corresponding " +
                            "staging table contains a mapping that maps to this key. When the " +
                            "system loads new data from the staging tables, the loader will overwrite " +
                            "any data you have supplied. As a result, you should not populate data into " +
                            "this key."));
        }

        if (!column.isNullok()) {
            attList.add("(non-null)" + DictionaryWriterUtil.getGlossaryLink("non-null",
                    "The foreign key cannot contain null values."));
        }

        return attList;
    }

    /**
     * The target entity name goes through stripBase before it becomes the link label, and the link
     * is built with an empty second argument.
     */
    private String getTitleDesc(ILinkNode column) {
        String entityLabel = stripBase(column.getTargetEntity().getEntityName());
        return "foreign key to " + DictionaryWriterUtil.buildTypeLink(entityLabel, "");
    }
}
