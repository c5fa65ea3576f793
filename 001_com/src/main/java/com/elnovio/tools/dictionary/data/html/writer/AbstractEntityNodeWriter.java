package com.elnovio.tools.dictionary.data.html.writer;

import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.Array;
import com.elnovio.tools.dictionary.data.xml.schema.model.Column;
import com.elnovio.tools.dictionary.data.xml.schema.model.DerivedColumn;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityRef;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.ForeignKey;
import com.elnovio.tools.dictionary.data.xml.schema.model.MonetaryAmount;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeKey;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Gives subclasses ability to write overall entity information with HTML formatting (including title box, attributes box and column listing).
 */
public abstract class AbstractEntityNodeWriter extends AbstractNodeWriter {
    /**
     * List of attributes that should be excluded from the attributes list.
     */
    static Map _excludedAttributes = new HashMap();

    /**
     * Shared writers, one per field type; writeBasicColumn picks one by the field's runtime type.
     */
    static ColumnInfoWriter columnInfoWriter = new ColumnInfoWriter();
    static ArrayInfoWriter arrayInfoWriter = new ArrayInfoWriter();
    static TypekeyInfoWriter typekeyInfoWriter = new TypekeyInfoWriter();
    static ForeignKeyInfoWriter fkInfoWriter = new ForeignKeyInfoWriter();
    static DerivedColumnInfoWriter derivedColumnInfoWriter = new DerivedColumnInfoWriter();
    static MonetaryAmountColumnInfoWriter monetaryAmountColumnInfoWriter = new MonetaryAmountColumnInfoWriter();

    /**
     * Array fields are arrays and derived columns flagged as derived arrays; NON_ARRAY_FIELDS is
     * the exact complement, so the two filters together select every field exactly once.
     */
    protected static final Predicate<FieldBase> ARRAY_FIELDS = AbstractEntityNodeWriter::isArrayField;
    protected static final Predicate<FieldBase> NON_ARRAY_FIELDS = ARRAY_FIELDS.negate();
    protected static final Predicate<FieldBase> ALL_FIELDS = field -> true;

    static final String STR_XPATH_EXPR_ELEM_DELEGATETO = "./delegateto/@idref";

    static final String STR_XPATH_COLUMN_ALL = "./column|array|typekey|foreignKey|derivedColumn";

    static final String STR_XPATH_COLUMN_EXCLUDE_ARRAY = "./monetaryamount|column|typekey|foreignKey|derivedColumn[not(@isArray)]";

    static final String STR_XPATH_COLUMN_ARRAY = "./array|derivedColumn[@isArray]";

    /**
     * How to effect: Create a gray title box that contains a prominent title
     * description below it.
     *
     * @param node          The node to write.
     * @param pw            Output stream to write title box to.
     * @param descriptionWriter If not null, a stream to write out a (TAB-separated) line of description details. If null,
     * then no description line is written.
     * @throws IOException Exception thrown if IO error occurs.
     */
    static void writeTitleBox(EntityBase node, CheckedPrintWriter pw, CheckedPrintWriter descriptionWriter)
            throws IOException {
        String tableName = node.getTableName();
        // A null table name marks an entity with no table; table "T" gives "(T)".
        String nameDesc = (tableName == null) ? "(Virtual)" : "(" + tableName + ")";


        // look for "delegate to"
        List<String> delegates = node.getDelegateTos().stream().map(EntityRef::getIdRef).collect(Collectors.toList());
        // The suffix is added only when there is at least one delegate; delegates A and B give "
        // (delegates to <link A>, <link B>)".
        if (delegates.size() > 0) {
            nameDesc += " (delegates to ";

            List<String> delegateLinks = new ArrayList();
            for (String delegate : delegates) {
                delegateLinks.add(buildDelegateLink(delegate));
            }

            nameDesc += CollectionUtil.join(delegateLinks, ", ");
            nameDesc += ")";
        }

        String desc = node.getDescription();
        // The staging warning becomes part of the description, so it also reaches the description
        // line written below.
        if (node.isOverwrittenInStagingTable())
            desc = (desc != null ? desc : "") + "<br><span class=\"warning\">This entity is overwritten by the application during staging.</span>";

        writeTitleBox(node.getId(), nameDesc, desc, pw);

        // The entity line is written with a null field name and is framed by blank lines in the
        // description stream.
        if (descriptionWriter != null) {
            descriptionWriter.println();
            printDescription(tableName, null, desc, descriptionWriter);
            descriptionWriter.println();
        }
    }

    /**
     * Links load "<name>.html" into the frame named tableFrame, so "Foo" links to Foo.html.
     */
    public static String buildDelegateLink(String name) {
        return "<A HREF=\"" + name + ".html\" TARGET=\"tableFrame\">" + name + "</A>";
    }

    /**
     * How to effect: Create a box with attributes of this entity (e.g.
     * supertype, subtype).
     *
     * @param node The node to write.
     * @param pw   Output stream to write attributes to.
     * @throws IOException Exception thrown if IO error occurs.
     */
    static void writeAttributesBox(EntityBase node, CheckedPrintWriter pw)
            throws IOException {
        pw.println( "<div class=\"attrbox\">" );

        pw.println("<div class=\"entitybox\">");
        pw.println("<span class=\"attrtitle\">Entity: </span>");
        pw.println("<span class=\"attrtext\">" + node.getId() + "</span>");
        pw.println( "</div>" );

        pw.println("<div class=\"attributesbox\">");
        pw.println( "<span class=\"attrtitle\">Attributes: </span>" );
        String attList = compileAttributeList( node );
        pw.println( "<span class=\"attrtext\">" + attList + "</span>" );
        pw.println( "</div>" );

        pw.println( "</div>" );
    }

    /**
     * Helper method to generate a list of attributes for a particular entity.
     *
     * @param node The node to compile attributes for.
     * @return String containing a comma-separated list of attributes.
     */
    private static String compileAttributeList(EntityBase node) {
        ArrayList<String> attList = new ArrayList<String>();
        if (node.isVersionable() && !_excludedAttributes.containsKey("versionable")) {
            attList.add("Versionable" +
                    DictionaryWriterUtil.getGlossaryLink("Versionable",
                            "Has a version number that increases every time the entity is " +
                                    "changed. This allows the cache to identify when entities have " +
                                    "been updated."));
        }

        if (node.isEditable() && !_excludedAttributes.containsKey("editable")) {
            attList.add("Editable" +
                    DictionaryWriterUtil.getGlossaryLink("Editable",
                            "The related database table contains rows that are editable by application users " +
                                    "based on roles and permissions. " +
                                    "An Editable table manages additional fields that represent an audit trail of " +
                                    "an entity in the table (for example, who created it and when, who last edited it and when)."));
        }

        if (node.isTemporary() && !_excludedAttributes.containsKey("temporary")) {
            attList.add("Temporary" +
                    DictionaryWriterUtil.getGlossaryLink("Temporary",
                            "A temporary entity created as part of an upgrade or staging table loading. The entity is deleted after the operation is complete."));
        }

        if (node.isExportable() && !_excludedAttributes.containsKey("exportable")) {
            attList.add("Exportable" +
                    DictionaryWriterUtil.getGlossaryLink("Exportable",
                            "The entity is available to the SOAP APIs."));
        }

        if (node.isExtendable() && !_excludedAttributes.containsKey("extendable")) {
            attList.add("Extendable" +
                    DictionaryWriterUtil.getGlossaryLink("Extendable",
                            "Can be extended with additional custom fields added to it."));
        }
        if (node.isKeyable() && !_excludedAttributes.containsKey("keyed")) {
            attList.add("Keyed" +
                    DictionaryWriterUtil.getGlossaryLink("Keyed",
                            "Has a related database table that has a primary key. Each row in a Keyed table has " +
                                    "an integer primary key named ID. IDs are managed internally by the application, " +
                                    "and the system ensures that no two rows in a keyed table have " +
                                    "the same ID. In addition to the internal key, an external primary key can be " +
                                    "associated with each row in a table."));
        }

        // Uses the same isKeyable condition as Keyed, so the two appear together unless one key is
        // excluded.
        if (node.isKeyable() && !_excludedAttributes.containsKey("sourceable")) {
            attList.add("Sourceable" +
                    DictionaryWriterUtil.getGlossaryLink("Sourceable",
                            "Contains entities that are linked to an external source. Each row in a Sourceable entity\\'s" +
                                    " table has additional fields to identify the external system and store the ID " +
                                    "of the Sourceable entity in the external system."));
        }

        // Supertype and Final depend on the same isFinal flag, so at most one of them is listed.
        if (!node.isFinal() && !_excludedAttributes.containsKey("supertype")) {
            attList.add("Supertype" +
                    DictionaryWriterUtil.getGlossaryLink("Supertype",
                            "A single table that represents multiple types of entities, called subtypes. " +
                                    "Each subtype shares application logic and a majority of their fields. " +
                                    "Each subtype may also define fields that are particular to it."));
        }

        if (node.isFinal() && !_excludedAttributes.containsKey("final")) {
            attList.add("Final" +
                    DictionaryWriterUtil.getGlossaryLink("Final",
                            "The entity cannot be subtyped."));
        }

        if (node.isAbstract() && !_excludedAttributes.containsKey("abstract")) {
            attList.add("Abstract" +
                    DictionaryWriterUtil.getGlossaryLink("Abstract",
                            "The entity is a supertype, but all instances of it must be one of " +
                                    "its subtypes. That is, you cannot instantiate the supertype " +
                                    "entity itself. An abstract entity is appropriate when the " +
                                    "supertype serves only to collect logic or common fields, " +
                                    "but does not make sense to exist on its own."));
        }

        if (node.isLoadable() && !_excludedAttributes.containsKey("loadable")) {
            attList.add("Loadable" +
                    DictionaryWriterUtil.getGlossaryLink("Loadable",
                            "Can be loaded via the staging tables."));
        }

        if (node.isOverwrittenInStagingTable() && !_excludedAttributes.containsKey("overwritten on load")) {
            attList.add("overwritten on load" +
                    DictionaryWriterUtil.getGlossaryLink("overwritten on load",
                            "If also loadable, this attribute indicates the corresponding staging table " +
                                    "contains a mapping that maps to this entity. When the system loads new data from the staging tables," +
                                    " the loader will overwrite any data you have supplied. As a result, you should not populate data into this entity."));
        }

        // Sorting compares the full strings, which begin with the label. String order is
        // case-sensitive, so the capitalized labels all come before "overwritten on load".
        Collections.sort(attList);

        // Joins with ", " and no trailing separator. An empty list gives an empty string, leaving
        // the attributes span blank.
        String s = "";
        Iterator it = attList.iterator();
        while (it.hasNext()) {
            String flag = (String) it.next();
            s += flag;
            if (it.hasNext()) {
                s += ", ";
            }
        }

        return s;
    }

    /**
     * How to effect: Write HTML-formatted DataDictionary information for a
     * column node.
     *
     * @param node       The node to write.
     * @param entityName Name of the entity that data is being written for.
     * @param pw         Stream to write data to.
     * @param refData    Reference data
     * @throws IOException If an IO error occurred while writing data to stream.
     */
    static void writeBasicColumn(FieldBase node, String entityName, CheckedPrintWriter pw,
                                 EntityModelReferenceData refData)
            throws IOException {
        // Only the first matching branch writes. A field of any other type writes no column HTML
        // but can still get screen references below.
        if (node instanceof Column) {
            columnInfoWriter.write(node, entityName, pw, refData);
        } else if (node instanceof Array) {
            arrayInfoWriter.write(node, entityName, pw, refData);
        } else if (node instanceof TypeKey) {
            typekeyInfoWriter.write(node, entityName, pw, refData);
        } else if (node instanceof ForeignKey) {
            fkInfoWriter.write(node, entityName, pw, refData);
        } else if (node instanceof DerivedColumn) {
            derivedColumnInfoWriter.write(node, entityName, pw, refData);
        } else if (node instanceof MonetaryAmount) {
            monetaryAmountColumnInfoWriter.write(node, entityName, pw, refData);
        }

        // Screen references are written only when a screen-ref writer is configured; the key for
        // entity Foo is "entity.Foo".
        if (DictionaryWriterUtil.getScreenRefWriter() != null) {
            String fieldName = node.getName();
            DictionaryWriterUtil.getScreenRefWriter().writeScreenRefs("entity." + entityName, fieldName, pw, refItemLinks);
        }

    }

    /**
     * Writes column information to the provided writer
     *
     * @param node             the node to write
     * @param pw               the writer to use for output
     * @param entityName       the name of the entity to use when writing anchors and fields
     * @param entityTableName  The name of the entity table
     * @param title            Title to display above list of columns
     * @param fieldFilter      the filter to use to select fields of the node to include for writing
     * @param viewType         the type of the view to write columns for
     * @param refData          reference data used to resolve field information to render
     * @param descriptionWriter if not null, a stream to write field description lines to
     * @throws IOException if any errors occur writing column information
     */
    static void writeColumns(EntityBase node, CheckedPrintWriter pw, String entityName,
                             String entityTableName, /* Used in building fields descriptions. */
                             String title, Predicate<? super FieldBase> fieldFilter,
                             EntityTableViewType viewType, EntityModelReferenceData refData,
                             CheckedPrintWriter descriptionWriter)
            throws IOException {
        // The filter runs first. If no field passes, not even the subsection title is written.
        List<FieldBase> columns = node.getFields().stream().filter(fieldFilter).collect(Collectors.toList());
        if (columns.size() > 0) {
            // A null or empty title suppresses only the subsection box; the columns are still
            // written.
            if (!StringUtil.isEmpty(title)) {
                writeSubsectionBox(title, pw);
            }

            for (FieldBase column : columns) {
                // These defaults mean virtual, not loadable and not in the database.
                boolean isVirtual = true;
                boolean isLoadable = false;
                boolean isColumnInDb = false;

                // Derived columns and monetary amounts keep the defaults above.
                if (!(column instanceof DerivedColumn) && !(column instanceof MonetaryAmount)) {
                    isVirtual = column.isVirtual();
                    isLoadable = column.isLoadable();
                    isColumnInDb = column.isColumnInDB();
                }

                // A skipped field gets neither a description line nor HTML, so the description
                // stream and the page list the same fields.
                if (viewType.shouldSkipColumn(isVirtual, isLoadable, isColumnInDb))
                    continue;

                if (descriptionWriter != null) {
                    String name = column.getName();
                    String description = column.getDescription();
                    // A null description is written as an empty string, so every written field
                    // still gets a description line.
                    printDescription(entityTableName, name, description != null ? description : "",
                            descriptionWriter);
                }

                writeBasicColumn(column, entityName, pw, refData);
            }
        }
    }

    /**
     * && binds tighter than ||: any Array, or a DerivedColumn that is a derived array.
     */
    private static boolean isArrayField(FieldBase field) {
        return field instanceof Array || (field instanceof DerivedColumn) && field.isDerivedArray();
    }

}
