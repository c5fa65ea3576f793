/*
 * Builds a data dictionary of the persistent datamodel as an XML document and writes it out as XML
 * or, through an XSLT stylesheet, as CSV. constructMapXMLString emits one Table element per
 * persistent entity type, sorted by relative name. Each holds a Field element for every
 * database-backed property, sorted by property name. These are followed by one Table element per
 * staging table of the persistent tables, sorted by table name. Each entity field gets a sequence
 * number from a SequenceNumbers store that the constructor loads from the output directory and
 * writeMappingFile saves back after the inherited write finishes, so numbers assigned in one run
 * persist to the next.
 */
package com.elnovio.tools.dictionary.data.datamapping;

import com.google.common.collect.Lists;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ForeignKeyStagingColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.XMLStringBuilder;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.dictionary.data.AbstractMapWriter;
import com.elnovio.tools.dictionary.data.DBFieldReference;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.internal.ext.org.apache.commons.collections.CollectionUtils;
import gw.internal.ext.org.apache.commons.collections.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.ClassUtils;

/**
 * Writes out the database map to a file.
 * <p/>
 * Output in XML or CSV format.
 */
public class DatamodelMapWriter extends AbstractMapWriter {

    /**
     * The four comparators order by plain String.compareTo on names, which is case-sensitive: for
     * example "Zip" sorts before "address" because uppercase letters have lower char codes. This
     * fixes the order of Table and Field elements in the output.
     */
    private static final Comparator<IEntityPropertyInfo> FIELD_COMPARATOR = new Comparator<IEntityPropertyInfo>() {

        public int compare(IEntityPropertyInfo fd1, IEntityPropertyInfo fd2) {
            return fd1.getName().compareTo(fd2.getName());
        }
    };

    private static final Comparator<IEntityType> ENTITY_COMPARATOR = new Comparator<IEntityType>() {
        public int compare(IEntityType t1, IEntityType t2) {
            return t1.getRelativeName().compareTo(t2.getRelativeName());
        }
    };

    private static final Comparator<TableMetadata> TABLE_COMPARATOR = new Comparator<TableMetadata>() {
        public int compare(TableMetadata t1, TableMetadata t2) {
            return t1.getTableName().compareTo(t2.getTableName());
        }
    };

    private static final Comparator<AbstractStagingColumn> STAGING_COLUMN_COMPARATOR = new Comparator<AbstractStagingColumn>() {
        public int compare(AbstractStagingColumn c1, AbstractStagingColumn c2) {
            return c1.getName().compareTo(c2.getName());
        }
    };

    private static final String TOP_LEVEL_NODE  = "Datamodel";
    private static final String TABLE_NODE      = "Table";
    private static final String FIELD_NODE      = "Field";
    /**
     * Sequence numbers loaded once in the constructor and added to as fields are written, so the
     * instance must be saved by writeMappingFile to keep any new numbers.
     */
    private SequenceNumbers _sequenceNumbers;

    /**
     * XML output never splits, so split is always passed as false.
     */
    public void writeDatamodelMapToXML(File outputFile) throws IOException, TransformerException {
        writeMappingFile(outputFile, false, false);
    }

    /**
     * CSV output; split is passed through unchanged to the inherited writer.
     */
    public void writeDatamodelMapToCSV(File outputFile, boolean split) throws IOException, TransformerException {
        writeMappingFile(outputFile, true, split);
    }

    /**
     * Loads existing sequence numbers from the inherited output directory so fields keep numbers
     * from earlier runs; with no file present, numbering starts from 1.
     */
    public DatamodelMapWriter(File datamappingDir) {
        super(datamappingDir);
        _sequenceNumbers = SequenceNumbers.readFromFileInDir(this.getOutputDir());
    }

    /**
     * Sequence numbers are saved only after the inherited write returns normally; if it throws,
     * numbers assigned during this run are not persisted.
     */
    @Override
	protected void writeMappingFile(File outputFile, boolean writeToCSV, boolean split) throws IOException, TransformerException {
        super.writeMappingFile(outputFile, writeToCSV, split);
        _sequenceNumbers.writeToFileInDir(this.getOutputDir());
    }

    /**
     * Runs the mapping XML through the stylesheet at the DATA_MAPPING_TOGETHER resource and
     * returns the writer holding the resulting CSV text.
     */
    @Override
    protected StringWriter transformMappingToCSV(String mappingString) throws TransformerException, IOException {
        StringWriter stringWriter = new StringWriter();
        StringReader sr = new StringReader(mappingString);
        File xsltFile = PLConfigResourceKeys.DATA_MAPPING_TOGETHER.getFile();
        try {
            XMLUtil.applyXSLTTransformation(sr, xsltFile, stringWriter);
        } finally {
            // Closing a StringWriter has no effect, so its buffer remains readable by the caller
            // after the finally block.
            stringWriter.close();
        }
        return stringWriter;
    }

    /**
     * escapeForCSV is handed to the builder so text values are escaped for a later CSV transform;
     * entity tables come first and staging tables after, all under one Datamodel root.
     */
    protected String constructMapXMLString(boolean escapeForCSV) {
        XMLStringBuilder xmlBuilder = new XMLStringBuilder();
        xmlBuilder.setEscapeForCSV(escapeForCSV);

        xmlBuilder.startXMLNode(TOP_LEVEL_NODE, true);
        //for each top entity create records for the entity
        Iterator<IEntityType> it = getAndSortClassData();
        while (it.hasNext()) {
            writeTableData(it.next(), xmlBuilder);
        }
        //then write the staging table of each table that has one
        Iterator<TableMetadata> tableIt = getAndSortTables();
        while (tableIt.hasNext()) {
            TableMetadata td = tableIt.next();
            DBTable dbTable = new DBTable(td);
            if (dbTable.getStagingTable() != null) {
                writeStagingTableData(td.getEntityName(), dbTable.getStagingTable(), xmlBuilder);
            }
        }
        
 

        xmlBuilder.closeXMLNode(TOP_LEVEL_NODE);

        return xmlBuilder.toString();
    }

    /**
     * Emits a Table element whose tableName and entityName attributes identify the entity, then a
     * Field element for each property that maps to a database column.
     */
    private void writeTableData(IEntityType entityType , XMLStringBuilder xmlBuilder) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("tableName", TableMetadata.getTableName(entityType));

        attributes.put("entityName", entityType.getRelativeName());
        

        xmlBuilder.startXMLNode(TABLE_NODE, attributes, true);
        //write each field of the entity that is a database column

        Iterator it = getAndSortFieldData(entityType);
        while (it.hasNext()) {
            // writeFieldData takes the internal view, whose methods it uses for the extension,
            // nullability and import/export flags.
            IEntityPropInfoInternal fd = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) it.next());
            writeFieldData(entityType, fd, xmlBuilder);
        }



        xmlBuilder.closeXMLNode(TABLE_NODE);
    }

    /**
     * Staging tables reuse the Table element, and the entityName attribute gets the suffix "
     * Staging Table", e.g. "Contact Staging Table", so they stay distinct from the entity's own
     * table.
     */
    private void writeStagingTableData(String entityName, DBStagingTable table, XMLStringBuilder xmlBuilder) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("tableName", table.getName());
        attributes.put("entityName", entityName + " Staging Table");

        xmlBuilder.startXMLNode(TABLE_NODE, attributes, true);

        // Columns are sorted by name, then only physical columns are written; any others are left
        // out of the output.
        AbstractStagingColumn[] columns = sortStagingColumns(table.getAllColumns());
        for (AbstractStagingColumn column: columns) {
            if (column.isPhysicalColumn()) {
                writeStagingTableColumn(column, table.getName(), xmlBuilder);
            }
        }

        xmlBuilder.closeXMLNode(TABLE_NODE);
    }

    /**
     * Writes one Field element with a fixed child order. IsSubtypeField is true when the entity
     * owning the property has a supertype. Asking for the sequence number assigns a new one if the
     * field has none yet, so each call can grow _sequenceNumbers.
     */
    private void writeFieldData(IEntityType entity, IEntityPropInfoInternal fd, XMLStringBuilder xmlBuilder) {
    //create records that show datatype information for each field
        xmlBuilder.startXMLNode(FIELD_NODE, true);
        // DBFieldReference supplies the Java type name and the ADT type, length, precision, scale,
        // typelist, foreign key and array entity values; the boolean argument picks the full or
        // short type name.
        DBFieldReference fieldReference = DBFieldReference.createReferenceByField(entity, fd);
        String tableName = TableMetadata.getTableName(entity);

        //Table Name
        xmlBuilder.addXMLNode("Table", tableName);
        //Field Name
        xmlBuilder.addXMLNode("Name", DBColumnMetadata.getColumn(fd).getColumnName());
        //Java Field Type
        xmlBuilder.addXMLNode("JavaFieldType", fieldReference.getJavaFieldTypeName());
        //ADT Field Type
        xmlBuilder.addXMLNode("ADTFieldType", fieldReference.getADTFieldTypeName(true));
        //ADT Field Type Short
        xmlBuilder.addXMLNode("ADTFieldTypeShort", fieldReference.getADTFieldTypeName(false));
        //ADT Field Length
        xmlBuilder.addXMLNode("ADTFieldLength", fieldReference.getADTFieldLengthString());
         //ADT Field Precision
        xmlBuilder.addXMLNode("ADTFieldPrecision", fieldReference.getADTFieldPrecisionString());
        //ADT Field Scale
        xmlBuilder.addXMLNode("ADTFieldScale", fieldReference.getADTFieldScaleString());
        //ADT Enum Class Name
        xmlBuilder.addXMLNode("ADTFieldTypeList", fieldReference.getADTFieldTypeListName());
        //ADT Foreign Key Class Name
        xmlBuilder.addXMLNode("ADTFieldFKEntity", fieldReference.getADTFieldFKEntity());
        //ADT Array Datatype Name
        xmlBuilder.addXMLNode("ADTFieldArrayEntity", fieldReference.getADTFieldArrayEntity());
        //Is Extension (IsExtension)
        xmlBuilder.addXMLNode("IsExtension", Boolean.toString(fd.isExtension()));
        //Is Subtype Field (IsSubtypeField)
        xmlBuilder.addXMLNode("IsSubtypeField", Boolean.toString(fd.getOwnersType_Entity().getSupertype_Entity() != null));
        //Default Value (DefaultValue)
        if (fd.getDefaultValue() != null) {
            // DefaultValue is written only when the property has one, so readers of the output
            // must allow for it being absent.
            xmlBuilder.addXMLNode("DefaultValue", fd.getDefaultValue().toString());
        }
        //Is Nullable (IsNullable)
        xmlBuilder.addXMLNode("IsNullable", Boolean.toString(fd.allowNullValue()));
        //Is Importable (IsImportable)
        xmlBuilder.addXMLNode("IsImportable", Boolean.toString(fd.isImportable()));
        //Is Exportable (IsExportable)
        xmlBuilder.addXMLNode("IsExportable", Boolean.toString(fd.isExportable()));
        //Description (Description)
        xmlBuilder.addXMLNode("Description", fd.getDescription_Entity());
        //Sequence number
        xmlBuilder.addXMLNode("SequenceNumber", _sequenceNumbers.getSequenceNumberForField(entity, fd).toString());

        xmlBuilder.closeXMLNode(FIELD_NODE);
    }

    /**
     * Mirrors writeFieldData for a staging column but derives type values from the column's
     * IDataType through this class's helpers. It omits JavaFieldType, ADTFieldArrayEntity, the
     * import/export flags, Description and SequenceNumber, and writes the same value for
     * ADTFieldType and ADTFieldTypeShort.
     */
    private void writeStagingTableColumn(AbstractStagingColumn column, String tableName, XMLStringBuilder xmlBuilder) {
    //create records that show datatype information for each field
        xmlBuilder.startXMLNode(FIELD_NODE, true);

        //Table Name
        xmlBuilder.addXMLNode("Table", tableName);
        //Field Name
        xmlBuilder.addXMLNode("Name", column.getName());
        //ADT Field Type
        xmlBuilder.addXMLNode("ADTFieldType", getADTFieldTypeName(column.getDataType()));
        //ADT Field Type Short
        xmlBuilder.addXMLNode("ADTFieldTypeShort", getADTFieldTypeName(column.getDataType()));
        //ADT Field Length
        xmlBuilder.addXMLNode("ADTFieldLength", getADTFieldLengthString(column.getDataType()));
        //ADT Field Precision
        xmlBuilder.addXMLNode("ADTFieldPrecision", getADTFieldPrecisionString(column.getDataType()));
        //ADT Field Scale
        xmlBuilder.addXMLNode("ADTFieldScale", getADTFieldScaleString(column.getDataType()));
        //ADT Enum Class Name
        String typeListName = column.getAssociatedTypeList() == null ? "" : column.getAssociatedTypeList().getRelativeName();
        xmlBuilder.addXMLNode("ADTFieldTypeList", typeListName);
        //ADT Foreign Key Class Name
        String fkEntityName = column instanceof ForeignKeyStagingColumn ? ((ForeignKeyStagingColumn)column).getForeignEntityClassData().getRelativeName() : "";
        // Only foreign key staging columns carry an FK entity; other columns write an empty
        // string, as is done when there is no typelist.
        xmlBuilder.addXMLNode("ADTFieldFKEntity", fkEntityName);
        //Is Extension (IsExtension)
        boolean isExtension = column.getSourceColumn() != null && column.getSourceColumn().isExtension();
        // A column without a source column counts as neither an extension nor a subtype field.
        xmlBuilder.addXMLNode("IsExtension", Boolean.toString(isExtension));
        //Is Subtype Field (IsSubtypeField)
        boolean isSubtypeField = column.getSourceColumn() != null && column.getSourceColumn().isOnSubtype();
        xmlBuilder.addXMLNode("IsSubtypeField", Boolean.toString(isSubtypeField));
        //Default Value (DefaultValue)
        if (column.getDefaultValue() != null) {
            xmlBuilder.addXMLNode("DefaultValue", column.getDefaultValue().toString());
        }
        //Is Nullable (IsNullable)
        xmlBuilder.addXMLNode("IsNullable", Boolean.toString(column.areNullValuesAllowed()));



        xmlBuilder.closeXMLNode(FIELD_NODE);
    }

    /**
     * Derives the name from the data type's short class name: a trailing "DataType" (8 characters)
     * is cut first, then a leading "ColumnSpecific", so ColumnSpecificVarcharDataType becomes
     * Varchar and DecimalDataType becomes Decimal.
     */
    private String getADTFieldTypeName(IDataType dataType) {
        String className = ClassUtils.getShortClassName(dataType.getClass());

        if (className.endsWith("DataType")) {
            className = className.substring(0, className.length() - 8);
        }
        if (className.startsWith("ColumnSpecific")) {
            className = className.substring(("ColumnSpecific").length());
        }
        return className;
    }

    /**
     * Return the length in a <code>String</code>.
     *
     * @param dataType The data type to get the field length of.
     * @return The field length. Empty string if <code>dataType</code> is not character based.
     */
    public String getADTFieldLengthString(IDataType dataType) {
        if (dataType.asPersistentDataType().isCharacterBased()) {
            return "" + dataType.asPersistentDataType().getLength();
        } else {
            return "";
        }
    }

    /**
     * Return the precision in a <code>String</code>.
     *
     * @param dataType The data type to get the precision of.
     * @return The precision. Empty string if <code>dataType</code> is not decimal based.
     */
    public String getADTFieldPrecisionString(IDataType dataType) {
        if (dataType.asPersistentDataType().isDecimalBased()) {
            return "" + dataType.asPersistentDataType().getPrecision();
        } else {
            return "";
        }
    }

    /**
     * Return the scale in a <code>String</code>.
     *
     * @param dataType The data type to get the scale of.
     * @return The scale. Empty string if <code>dataType</code> is not decimal based.
     */
    public String getADTFieldScaleString(IDataType dataType) {
        if (dataType.asPersistentDataType().isDecimalBased()) {
            return "" + dataType.asPersistentDataType().getScale();
        } else {
            return "";
        }
    }

    /**
     * Keeps only entity types whose internal view reports them persistent, sorted by relative
     * name, so non-persistent types get no Table element.
     */
    private Iterator<IEntityType> getAndSortClassData() {
        List<IEntityType> classDataList = new ArrayList<IEntityType>();
        //add all persistent entity types
        for (IEntityType iEntityType : MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes()) {
            if (InternalMethods.asIEntityTypeInternal(iEntityType).isPersistent()) {
                classDataList.add(iEntityType);
            }
        }

        Collections.sort(classDataList, ENTITY_COMPARATOR);

        return classDataList.iterator();
    }

    /**
     * Copies the persistent tables into a list so they can be sorted by table name before their
     * staging tables are looked up.
     */
    private Iterator<TableMetadata> getAndSortTables() {
        List<TableMetadata> classDataList = new ArrayList<TableMetadata>();
        for (TableMetadata tableMetadata : DatabaseDependencies.getTableMetadataFactory().getPersistentTables()) {
            classDataList.add(tableMetadata);
        }
        Collections.sort(classDataList, TABLE_COMPARATOR);
        return classDataList.iterator();
    }

    /**
     * Removes in place every property not backed by a database column, then sorts the rest by
     * property name; the order follows property names even though the Name element shows column
     * names.
     */
    private Iterator getAndSortFieldData(IEntityType entityType) {
        List<? extends IEntityPropertyInfo> fieldList = Lists.newArrayList(EntityUtil.getEntityProperties(entityType));

        CollectionUtils.filter(fieldList, new Predicate() {
            @Override
			public boolean evaluate(Object o) {
                return InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) o).isColumnInDb();
            }
        });

        Collections.sort(fieldList, FIELD_COMPARATOR);

        return fieldList.iterator();
    }

    /**
     * Sorts a copy, leaving the caller's array in its original order.
     */
    private AbstractStagingColumn[] sortStagingColumns(AbstractStagingColumn[] columns) {
        List<AbstractStagingColumn> sortedList = new ArrayList<AbstractStagingColumn>(Arrays.asList(columns));
        Collections.sort(sortedList, STAGING_COLUMN_COMPARATOR);
        return sortedList.toArray(new AbstractStagingColumn[sortedList.size()]);
    }
}
