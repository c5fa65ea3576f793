/*
 * Writes one dictionary entry for a plain column, unless its column name is excluded, and passes
 * the localized flag on to the attribute list. The title is the short type name, marked "[]" for
 * entity array types, wrapped in a click popup that shows the full type name and followed by the
 * length when the column is stored in the database. getTypeSpecificAttributes adds the default
 * value and the non-null, loadable, overwritten on load and unique index flags.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;

import gw.datatype.IDataType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ColumnWriter extends AbstractColumnWriter {

  public void writeColumn(IColumnNode column,
                          PrintWriter pw,
                          Set excludedColumns,
                          boolean isExtension,
                          IEntityTypeInternal tableClass,
                          List refItemLinks,
                          boolean isLocalized) {
    // Excluded names are matched in lower case.
    if (column != null && excludedColumns.contains(column.getColumnName().toLowerCase())) {
      return;
    }
    writeColumnI(pw, column.getName(),
        getTitleDesc(column),
        getAttributeList(column, tableClass, isLocalized),
        column.getDescription(),
        isExtension,
        column.isDeprecated(),
        tableClass,
        refItemLinks);
  }

  @Override
  protected List<String> getTypeSpecificAttributes(IFieldNode fieldData,
                                                   IEntityTypeInternal ownerType) {
    ArrayList<String> attList = new ArrayList<String>();
    IColumnNode column = (IColumnNode) fieldData;
    // The displayname column, matched ignoring case, gets no type-specific attributes at all.
    if (column.getColumnName().equalsIgnoreCase("displayname")) {
      return Collections.emptyList();
    }

    // If no property is found under this name, isLoadable gets null, which fails its instanceof
    // test, so no loadable flag is added.
    IEntityPropInfoInternal property = (IEntityPropInfoInternal) ownerType.getTypeInfo().getProperty(column.getName());

    // The default value is written as its string form with no escaping.
    if (column.getDefault() != null) {
      attList.add("(default: " + column.getDefault() + ")");
    }

    if (!column.isNullok()) {
      attList.add("(non-null)" + DictionaryWriterUtil.getGlossaryLink("non-null",
              "The column cannot contain null values."));
    }

    if (ColumnInfo.isLoadable(ownerType, property, column)) {
      attList.add("(loadable)" + DictionaryWriterUtil.getGlossaryLink("loadable",
          "The column can be loaded via the staging tables."));
    }

    if (column.isOverwrittenInStagingTable()) {
      attList.add("(overwritten on load)" + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
          "If also loadable, this attribute indicates the corresponding " +
          "staging table contains a mapping that maps to this column. When the " +
          "system loads new data from the staging tables, the loader will overwrite " +
          "any data you have supplied. As a result, you should not populate data into " +
          "this column."));
    }

    if (this.isUniqueIndex(column)) {
      attList.add( "(unique index)" + DictionaryWriterUtil.getGlossaryLink("unique index",
          "The column participates in one or more unique indexes."));

    }

    return attList;
  }

  /**
   * Returns on the first unique index that lists the column; names are compared with equals, so
   * case must match exactly.
   */
  private boolean isUniqueIndex(IColumnNode column) {
    // proceed through all the indexes for the table, if the column participates in any unique index
    // return true
    for (IndexNode indexData : column.getOwner().getIndexes()) {
      if (indexData.isUnique()) {
        for (IndexColNode indexCol : indexData.getColumns()) {
            if (indexCol.getName().equals(column.getName())) {
              return true;
            }
        }
      }
    }
    return false;
  }

  /**
   * "[Lgw.Foo;" becomes "Foo[]", while "java.lang.String" becomes "String". The popup carries the
   * raw type string, and for a database column whose constrained type reports a length, e.g. 60,
   * the result ends in " (60)".
   */
  private static String getTitleDesc(IColumnNode column) {
    String columnType = column.getType();
    String desc = columnType;
    if (desc.startsWith("[L") && desc.endsWith(";")) {
      //If the type is an array of a referenced entity,
      //do the following to change the name of the array type
      //from something like [Lgw.DivisionProvisionWithBack;
      //To something like DivisionProvisionWithBack[]
      desc = cleanupTypeName(desc.substring(2, desc.length() - 1)) + "[]";
    } else {
      desc = cleanupTypeName(desc);
    }
    //add definition popup to datatype description
    desc = addDefinitionPopup(desc, columnType);
    if (column.isColumnInDb()) {
      IDataType dataType = column.getDataType();
      // getLength is called with no context arguments; a null result leaves the description
      // without a length.
      Integer length = dataType.asConstrainedDataType().getLength(null, null);
      if (length != null) {
        desc += " (" + length + ")";
      }
    }

    return desc;
  }

  /**
   * The definition is escaped for a JavaScript string because it sits inside double quotes in the
   * onClick handler, which calls popupDefinition from the page header script.
   */
  private static String addDefinitionPopup(String desc, String definition){
    return "<span class='defPopupLink' onClick='popupDefinition(event, \"" + JavaScriptRenderUtil.escapeForJavaScriptString(definition)+ "\")'>" + desc + "</span>";
  }

  /**
   * A dot counts only after position 0, and a trailing "[]" is removed, so "a.b.Foo[]" becomes
   * "Foo"; only the "[L...;" form gets "[]" added back by getTitleDesc.
   */
  private static String cleanupTypeName(String desc) {
    if (desc.indexOf(".") > 0) {
      desc = stripFQCN(desc);
    }
    if (desc.endsWith("[]")) {
      desc = desc.substring(0, desc.length() - 2);
    }
    return desc;
  }

  /**
   * With no dot, lastIndexOf gives -1 and the whole string is returned.
   */
  private static String stripFQCN(String titleDesc) {
    int lastDot = titleDesc.lastIndexOf(".");
    return titleDesc.substring(lastDot + 1);
  }
}
