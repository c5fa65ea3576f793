/*
 * Produces the HTML dictionary entry for a typekey column of an entity table. writeColumn skips
 * excluded columns and resolves the display name of the referenced typelist through the supplied
 * map. It then hands a title built by getTitleDesc, plus the inherited attribute list, to the
 * inherited writeColumnI. getTitleDesc links to the typelist page, its type filter and each key
 * filter, walking dotted key-filter paths across link properties to find the typelist each path
 * ends on. getTypeSpecificAttributes supplies the typekey-only tags: default, non-null, loadable
 * and overwritten on load.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TypekeyWriter writes out all relevant attributes for Typekeys on Tables.
 */
class TypekeyWriter extends AbstractColumnWriter {

  public void writeColumn(ITypekeyNode column,
                          PrintWriter pw,
                          Set excludedColumns,
                          boolean isExtension,
                          Map typelistMap,
                          IEntityTypeInternal tableClass,
                          List refItemLinks) {

    // Exclusion is checked on the lower-cased column name, so the set must hold lower-case names;
    // an excluded column produces no output at all.
    if (excludedColumns.contains(column.getColumnName().toLowerCase()))
      return;

    // The map is keyed by lower-cased typelist name; when it has no entry, the typelist's own name
    // is used as both link text and page name.
    String listName = (String) typelistMap.get(column.getTypelist().toLowerCase());
    if (listName == null)
      listName = column.getTypelist();

    writeColumnI(pw,
            column.getName(),
            getTitleDesc(column, listName, tableClass),
            getAttributeList(column, tableClass, false),
            column.getDescription(),
            isExtension,
            column.isDeprecated(),
            tableClass,
            refItemLinks);
  }

  /**
   * Builds the typekey-only tags in a fixed order (default, non-null, loadable, overwritten on
   * load), each followed by a glossary link from DictionaryWriterUtil.
   */
  protected List<String> getTypeSpecificAttributes(IFieldNode fieldData,
                                                   IEntityTypeInternal ownerType) {
    ArrayList<String> attList = new ArrayList<String>();
    // The cast assumes every field passed here is a typekey node; any other node type would throw
    // ClassCastException.
    ITypekeyNode column = (ITypekeyNode) fieldData;

    //load the default
    if (column.getDefault() != null) {
      attList.add("(default: " + column.getDefault() + ")");
    }

    // set by flag
    if (!column.isNullok()) {
      attList.add("(non-null)" + DictionaryWriterUtil.getGlossaryLink("non-null", "The typekey cannot contain null values."));
    }

    // loadable via staging table
    if (ColumnInfo.isLoadable(ownerType, ownerType.getTypeInfo().getProperty(column.getName()), column)) {
      attList.add("(loadable)" + DictionaryWriterUtil.getGlossaryLink("loadable", "The typekey is loadable via the staging tables."));
    }
    // indicates this column is overwritten on load.
    if (column.isOverwrittenInStagingTable()) {
      attList.add("(overwritten on load)" + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
              "If also loadable, this attribute indicates the corresponding staging table " +
                      "contains a mapping that maps to this key. When the system loads new data " +
                      "from the staging tables, the loader will overwrite any data you have " +
                      "supplied. As a result, you should not populate data into this key."));
    }

    return attList;
  }

  private static String getTitleDesc(ITypekeyNode column,
                                     String listName,
                                     IEntityType tableClass) {
    String tableName = tableClass.getRelativeName();
    // A Subtype column whose typelist equals the table's own relative name (compared
    // case-sensitively) links to the subtypes section of the current page instead of a typelist
    // page.
    if (column.getColumnName().equalsIgnoreCase("Subtype") &&
            tableName.equals(column.getTypelist())) {
      return "type key to <A HREF=\"#subtypes\" TARGET=\"tableFrame\">" + listName + "</A> subtypes";
    }

    StringBuilder sb = new StringBuilder();
    sb.append("type key to <A HREF=\"").append(listName).append("_tl.html\" TARGET=\"tableFrame\">").append(listName).append("</A>");
    if (column.getTypefilter() != null) {
      sb.append(" using filter <A HREF=\"")
              .append(listName)
              .append("_tl.html#")
              .append(column.getTypefilter())
              .append("\" TARGET=\"tableFrame\">")
              .append(column.getTypefilter())
              .append("</A>");
    }
    List<? extends KeyfilterNode> keyFilters = column.getKeyfilters();
    // Key-filter names are dotted paths starting at the table. For "Policy.State", the first pass
    // takes "Policy" (offsets 0 to the dot at 6), looks it up on tableClass, and dotPos moves to
    // 7. The second pass finds no dot and takes "State". It first moves fkTable to the feature
    // type of the Policy link, then looks up State there. dotPos stays -1, so the loop ends.
    for (int cntr = 0 ; cntr < keyFilters.size() ; cntr++) {
      KeyfilterNode filter = keyFilters.get(cntr);
      String filterName = filter.getName();

      //Now tokenize the namepath to find the
      //filter column derivative type's Typelist
      IEntityType fkTable = tableClass;
      IPropertyInfo fkColumn = null;
      int dotPos = 0, orig;
      while (dotPos != -1) {
        orig = dotPos;
        dotPos = filterName.indexOf('.', orig);

        //Extract token
        CharSequence node = filterName.subSequence(orig, dotPos == -1 ? filterName.length() : dotPos);
        if (fkColumn != null) {
          // Every segment before the last must be a link property whose feature type is an entity
          // type, or these casts fail.
          fkTable = (IEntityType) ((ILinkPropertyInfo) fkColumn).getFeatureType();
        }
        fkColumn = fkTable.getTypeInfo().getProperty(node);
        dotPos += dotPos == -1 ? 0 : 1;  //advance past the '.'
      }

      // The final segment must be a typekey property; its typelist's relative name picks the page,
      // while the link text stays the full filter path.
      String typelist = ((ITypekeyPropInfoInternal) fkColumn).getTypeList().getRelativeName();

      String linkString = new StringBuilder()
        .append(" <A HREF=\"")
        .append(typelist)
        .append("_tl.html")
        .append("\" TARGET=\"tableFrame\">")
        .append(filter.getName())
        .append("</A>")
        .toString();
      // The first filter adds the "using key filter" prefix, made plural when there are several
      // filters; later filters are joined with commas.
      if (cntr == 0) {
        sb.append(" using key filter" + (keyFilters.size() == 1 ? "" : "s")).append(linkString);
      } else {
        sb.append(",").append(linkString);
      }
    }

    return sb.toString();
  }
}
