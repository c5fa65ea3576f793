/*
 * Writes one dictionary entry for an array field, unless its column name is excluded. The title
 * reads "array key for" plus a type link to the target entity, and getTypeSpecificAttributes
 * supplies the array flags that go with the entry. Arrays are never written as localized.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ArrayWriter extends AbstractColumnWriter {

  public void writeColumn(IArrayNode column,
                          PrintWriter pw,
                          Set excludedColumns,
                          boolean isExtension,
                          IEntityTypeInternal tableClass,
                          List refItemLinks) {

    // The set is checked with the lower-cased column name, so it must hold lower-case names.
    if (excludedColumns.contains(column.getColumnName().toLowerCase())) {
      return;
    }
    writeColumnI(pw,
        column.getName(),
        getTitleDesc(column),
        getAttributeList(column, tableClass, false),
        column.getDescription(),
        isExtension,
        column.isDeprecated(),
        tableClass,
        refItemLinks);
  }

  /**
   * Flags come out in a fixed order: triggers validation, loadable, then overwritten on load, each
   * label followed by its glossary link.
   */
  @Override
  protected List<String> getTypeSpecificAttributes(IFieldNode fieldData,
                                                   IEntityTypeInternal ownerType) {
    IArrayNode column = (IArrayNode) fieldData;
    ArrayList<String> attList = new ArrayList<String>();

    if (column.isTriggersValidation()) {
      attList.add("(triggers validation)" + DictionaryWriterUtil.getGlossaryLink("triggers validation",
          "Changes to the entity pointed to by this array trigger validation."));
    }

    // The property is looked up on the owner type by field name; if that lookup gives anything
    // other than an entity property, isLoadable returns false and no loadable flag is added.
    if (ColumnInfo.isLoadable(ownerType, ownerType.getTypeInfo().getProperty(column.getName()), column)) {
     attList.add("(loadable)" + DictionaryWriterUtil.getGlossaryLink("loadable",
             "The array is loadable via the staging tables."));
    }

    if (column.isOverwrittenInStagingTable()) {
      attList.add("(overwritten on load)" + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
              "If also loadable, this attribute indicates the corresponding " +
                 "staging table contains a mapping that maps to this array. When the " +
                 "system loads new data from the staging tables, the loader will overwrite " +
                 "any data you have supplied. As a result, you should not populate data into " +
                 "this array."));
    }

    return attList;
  }

  /**
   * The target entity name goes through stripBase before it becomes the link label.
   */
  private String getTitleDesc(IArrayNode column) {
    String entityLabel = stripBase(column.getTargetEntity().getEntityName());
    String link = DictionaryWriterUtil.buildTypeLink(entityLabel, "");
    return "array key for " + link;
  }
}
