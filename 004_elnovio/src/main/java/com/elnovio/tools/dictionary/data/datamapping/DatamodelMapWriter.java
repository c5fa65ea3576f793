/*
 * Builds an XML description of the persistent data model and writes it as XML or, through an XSLT
 * stylesheet, as CSV. The XML holds one Table node per persistent entity, with a Field node for
 * each property stored as a database column. It is followed by one Table node per staging table,
 * listing that table's physical columns. Entities, tables, fields and columns are each sorted by
 * name, so output order is the same between runs for the same model. Each entity field also gets a
 * lasting sequence number from SequenceNumbers. These numbers are loaded from the output directory
 * at construction and saved back after each mapping file is written, so a field keeps its number
 * from one run to the next.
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
import com.elnovio.pl.system.util.XMLStringBuilder;
import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.dictionary.data.AbstractMapWriter;
import com.elnovio.tools.dictionary.data.DBFieldReference;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.ClassUtils;

public class DatamodelMapWriter extends AbstractMapWriter {
   private static final String TOP_LEVEL_NODE = "Datamodel";
   private static final String TABLE_NODE = "Table";
   private static final String FIELD_NODE = "Field";
   /**
    * Loaded once in the constructor and updated as fields are written. Newly assigned numbers are
    * saved only by writeMappingFile.
    */
   private SequenceNumbers _sequenceNumbers;
   /**
    * Sorts by String.compareTo, which is case-sensitive, so uppercase names come before lowercase
    * ones. The three comparators below compare entity relative names, table names and staging
    * column names in the same way.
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

   /**
    * Both the CSV flag and the split flag are false here, so the mapping is written as XML.
    */
   public void writeDatamodelMapToXML(File outputFile) throws IOException, TransformerException {
      this.writeMappingFile(outputFile, false, false);
   }

   public void writeDatamodelMapToCSV(File outputFile, boolean split) throws IOException, TransformerException {
      this.writeMappingFile(outputFile, true, split);
   }

   /**
    * Sequence numbers are read from sequencenumbers.xml in the directory given by getOutputDir().
    * If that file does not exist, numbering starts from 1.
    */
   public DatamodelMapWriter(File datamappingDir) {
      super(datamappingDir);
      this._sequenceNumbers = SequenceNumbers.readFromFileInDir(this.getOutputDir());
   }

   /**
    * Sequence numbers are saved only after the base write returns normally. If it throws, numbers
    * assigned during this run are not saved.
    */
   protected void writeMappingFile(File outputFile, boolean writeToCSV, boolean split) throws IOException, TransformerException {
      super.writeMappingFile(outputFile, writeToCSV, split);
      this._sequenceNumbers.writeToFileInDir(this.getOutputDir());
   }

   /**
    * Applies the DATA_MAPPING_TOGETHER stylesheet to the mapping XML. Closing a StringWriter has
    * no effect on its buffer, so the result can still be read after the finally block.
    */
   protected StringWriter transformMappingToCSV(String mappingString) throws TransformerException, IOException {
      StringWriter stringWriter = new StringWriter();
      StringReader sr = new StringReader(mappingString);
      File xsltFile = PLConfigResourceKeys.DATA_MAPPING_TOGETHER.getFile();

      try {
         XMLUtil.applyXSLTTransformation(sr, xsltFile, stringWriter);
      } finally {
         stringWriter.close();
      }

      return stringWriter;
   }

   /**
    * Entity tables come first in entity-name order, then staging tables in table-name order, all
    * under one Datamodel node. The escapeForCSV flag is passed to the builder before any node is
    * written.
    */
   protected String constructMapXMLString(boolean escapeForCSV) {


        XMLStringBuilder xmlBuilder = new XMLStringBuilder();
        xmlBuilder.setEscapeForCSV(escapeForCSV);
        xmlBuilder.startXMLNode("Datamodel", true);
        Iterator it = this.getAndSortClassData();

        IEntityType cd;
        while(it.hasNext()) {
            cd = (IEntityType)it.next();
            this.writeTableData(cd, xmlBuilder);
        }

        // Only persistent tables that have a staging table add a second Table node, and that node
        // takes the owning entity's name.
        it = this.getAndSortTables();

        while(it.hasNext()) {
            TableMetadata td = (TableMetadata)it.next();
            DBTable dbTable = new DBTable(td);
            if (dbTable.getStagingTable() != null) {
                this.writeStagingTableData(td.getEntityName(), dbTable.getStagingTable(), xmlBuilder);
            }
        }

        xmlBuilder.closeXMLNode("Datamodel");
        return xmlBuilder.toString();

   }

   /**
    * Writes one Table node with tableName and entityName attributes. Inside it goes a Field node
    * for each property that is stored as a database column, in name order.
    */
   private void writeTableData(IEntityType cd, XMLStringBuilder xmlBuilder) {
      Map<String, String> attributes = new HashMap();
      attributes.put("tableName", TableMetadata.getTableName(cd));
      attributes.put("entityName", cd.getRelativeName());
      xmlBuilder.startXMLNode("Table", attributes, true);
      Iterator it = this.getAndSortFieldData(cd);

      while(it.hasNext()) {
         IEntityPropInfoInternal fd = (IEntityPropInfoInternal)it.next();
         this.writeFieldData(cd, fd, xmlBuilder);
      }

      xmlBuilder.closeXMLNode("Table");
   }

   /**
    * Adding " Staging Table" to entityName tells this node apart from the entity's own Table node.
    * Columns that are not physical are skipped.
    */
   private void writeStagingTableData(String entityName, DBStagingTable table, XMLStringBuilder xmlBuilder) {
      Map<String, String> attributes = new HashMap();
      attributes.put("tableName", table.getName());
      attributes.put("entityName", entityName + " Staging Table");
      xmlBuilder.startXMLNode("Table", attributes, true);
      AbstractStagingColumn[] allColumns = this.sortStagingColumns(table.getAllColumns());

      for(int x = 0; x < allColumns.length; ++x) {
         if (allColumns[x].isPhysicalColumn()) {
            this.writeStagingTableColumn(allColumns[x], table.getName(), xmlBuilder);
         }
      }

      xmlBuilder.closeXMLNode("Table");
   }

   /**
    * Type details come from a DBFieldReference built for this entity and field. ADTFieldType and
    * ADTFieldTypeShort differ only in the boolean passed to getADTFieldTypeName.
    */
   private void writeFieldData(IEntityType entity, IEntityPropInfoInternal fd, XMLStringBuilder xmlBuilder) {
      xmlBuilder.startXMLNode("Field", true);
      DBFieldReference fieldReference = DBFieldReference.createReferenceByField(entity, fd);
      String tableName = TableMetadata.getTableName(entity);
      xmlBuilder.addXMLNode("Table", tableName);
      xmlBuilder.addXMLNode("Name", DBColumnMetadata.getColumn(fd).getColumnName());
      xmlBuilder.addXMLNode("JavaFieldType", fieldReference.getJavaFieldTypeName());
      xmlBuilder.addXMLNode("ADTFieldType", fieldReference.getADTFieldTypeName(true));
      xmlBuilder.addXMLNode("ADTFieldTypeShort", fieldReference.getADTFieldTypeName(false));
      xmlBuilder.addXMLNode("ADTFieldLength", fieldReference.getADTFieldLengthString());
      xmlBuilder.addXMLNode("ADTFieldPrecision", fieldReference.getADTFieldPrecisionString());
      xmlBuilder.addXMLNode("ADTFieldScale", fieldReference.getADTFieldScaleString());
      xmlBuilder.addXMLNode("ADTFieldTypeList", fieldReference.getADTFieldTypeListName());
      xmlBuilder.addXMLNode("ADTFieldFKEntity", fieldReference.getADTFieldFKEntity());
      xmlBuilder.addXMLNode("ADTFieldArrayEntity", fieldReference.getADTFieldArrayEntity());
      xmlBuilder.addXMLNode("IsExtension", Boolean.toString(fd.isExtension()));
      // A field counts as a subtype field when the type that owns it has a supertype.
      xmlBuilder.addXMLNode("IsSubtypeField", Boolean.toString(fd.getOwnersType().getSupertype() != null));
      // DefaultValue is written only when a default exists, so otherwise the node is left out
      // rather than written empty.
      if (fd.getDefaultValue() != null) {
         xmlBuilder.addXMLNode("DefaultValue", fd.getDefaultValue().toString());
      }

      xmlBuilder.addXMLNode("IsNullable", Boolean.toString(fd.allowNullValue()));
      xmlBuilder.addXMLNode("IsImportable", Boolean.toString(fd.isImportable()));
      xmlBuilder.addXMLNode("IsExportable", Boolean.toString(fd.isExportable()));
      xmlBuilder.addXMLNode("Description", fd.getDescription());
      // Looking up the number assigns a new one the first time an entity.field key is seen, which
      // is why writeMappingFile saves the numbers afterwards.
      xmlBuilder.addXMLNode("SequenceNumber", this._sequenceNumbers.getSequenceNumberForField(entity, fd).toString());
      xmlBuilder.closeXMLNode("Field");
   }

   /**
    * Staging columns have no DBFieldReference, so type details come from the column's data type
    * through the helpers below, and both type nodes get the same name. JavaFieldType,
    * ADTFieldArrayEntity, the importable and exportable flags, Description and SequenceNumber are
    * not written for them.
    */
   private void writeStagingTableColumn(AbstractStagingColumn column, String tableName, XMLStringBuilder xmlBuilder) {
      xmlBuilder.startXMLNode("Field", true);
      xmlBuilder.addXMLNode("Table", tableName);
      xmlBuilder.addXMLNode("Name", column.getName());
      xmlBuilder.addXMLNode("ADTFieldType", this.getADTFieldTypeName(column.getDataType()));
      xmlBuilder.addXMLNode("ADTFieldTypeShort", this.getADTFieldTypeName(column.getDataType()));
      xmlBuilder.addXMLNode("ADTFieldLength", this.getADTFieldLengthString(column.getDataType()));
      xmlBuilder.addXMLNode("ADTFieldPrecision", this.getADTFieldPrecisionString(column.getDataType()));
      xmlBuilder.addXMLNode("ADTFieldScale", this.getADTFieldScaleString(column.getDataType()));
      // A column without a type list, or one that is not a foreign-key column, gets an empty node
      // rather than no node.
      String typeListName = column.getAssociatedTypeList() == null ? "" : column.getAssociatedTypeList().getRelativeName();
      xmlBuilder.addXMLNode("ADTFieldTypeList", typeListName);
      String fkEntityName = (Object)column instanceof ForeignKeyStagingColumn ? ((ForeignKeyStagingColumn)(Object)column).getForeignEntityClassData().getRelativeName() : "";
      xmlBuilder.addXMLNode("ADTFieldFKEntity", fkEntityName);
      // The extension and subtype flags come from the source column, and a column without one
      // reports false for both.
      boolean isExtension = column.getSourceColumn() != null && column.getSourceColumn().isExtension();
      xmlBuilder.addXMLNode("IsExtension", Boolean.toString(isExtension));
     boolean isSubtypeField = column.getSourceColumn() != null && column.getSourceColumn().isOnSubtype();

      xmlBuilder.addXMLNode("IsSubtypeField", Boolean.toString(isSubtypeField));
      if (column.getDefaultValue() != null) {
         xmlBuilder.addXMLNode("DefaultValue", column.getDefaultValue().toString());
      }
      xmlBuilder.addXMLNode("IsNullable", Boolean.toString(column.areNullValuesAllowed()));
      xmlBuilder.closeXMLNode("Field");
   }

   /**
    * Takes the short class name, removes a trailing "DataType" and then a leading
    * "ColumnSpecific". For example, ColumnSpecificFooDataType becomes ColumnSpecificFoo and then
    * Foo, and a class named just DataType gives an empty string.
    */
   private String getADTFieldTypeName(IDataType dataType) {
      String className = ClassUtils.getShortClassName(dataType.getClass());
      if (className.endsWith("DataType")) {
         className = className.substring(0, className.length() - "DataType".length());
      }

      if (className.startsWith("ColumnSpecific")) {
         className = className.substring("ColumnSpecific".length());
      }

      return className;
   }

   /**
    * The length is written only for types that have a length, and other types give an empty
    * string. The precision and scale helpers below work the same way, but only for decimal-based
    * types.
    */
   public String getADTFieldLengthString(IDataType dataType) {
      return dataType.asPersistentDataType().hasLength() ? dataType.asPersistentDataType().getLength() + "" : "";
   }

   public String getADTFieldPrecisionString(IDataType dataType) {
      return dataType.asPersistentDataType().isDecimalBased() ? dataType.asPersistentDataType().getPrecision() + "" : "";
   }

   public String getADTFieldScaleString(IDataType dataType) {
      return dataType.asPersistentDataType().isDecimalBased() ? dataType.asPersistentDataType().getScale() + "" : "";
   }

   /**
    * Collects only the persistent entity types from the intrinsic type factory into a new list and
    * sorts it by relative name.
    */
   private Iterator getAndSortClassData() {
        List<IEntityType> classDataList = new ArrayList();
        Iterator it = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();

        while (it.hasNext()) {
            IEntityType cd = (IEntityType) it.next();
            if (cd.isPersistent()) {
                classDataList.add(cd);
            }
        }

        Collections.sort(classDataList, ENTITY_COMPARATOR);
        return classDataList.iterator();

   }

   /**
    * Copies the persistent tables into a new list so that sorting works on that list, not on the
    * factory's collection.
    */
   private Iterator getAndSortTables() {
      List<TableMetadata> classDataList = new ArrayList();
      Iterator it = DatabaseDependencies.getTableMetadataFactory().getPersistentTables().iterator();

      while(it.hasNext()) {
         TableMetadata cd = (TableMetadata)it.next();
         classDataList.add(cd);
      }

      Collections.sort(classDataList, TABLE_COMPARATOR);
      return classDataList.iterator();
   }

   /**
    * Removes, in place from the copied list, every property that is not stored as a column, then
    * sorts the rest by name. The predicate casts each element to IEntityPropInfoInternal.
    */
   private Iterator getAndSortFieldData(IEntityType cd) {
      List<IEntityPropertyInfo> fieldList = Lists.newArrayList(EntityUtil.getEntityProperties(cd));
      CollectionUtils.filter(fieldList, new Predicate() {
         public boolean evaluate(Object o) {
            return ((IEntityPropInfoInternal)o).isColumnInDb();
         }
      });
      Collections.sort(fieldList, FIELD_COMPARATOR);
      return fieldList.iterator();
   }

   /**
    * Sorts a copy, so the array passed in keeps its original order.
    */
   private AbstractStagingColumn[] sortStagingColumns(AbstractStagingColumn[] columns) {
        List<AbstractStagingColumn> sortedList = new ArrayList(Arrays.asList(columns));
        Collections.sort(sortedList, STAGING_COLUMN_COMPARATOR);
        return (AbstractStagingColumn[])sortedList.toArray(new AbstractStagingColumn[sortedList.size()]);

   }
}
