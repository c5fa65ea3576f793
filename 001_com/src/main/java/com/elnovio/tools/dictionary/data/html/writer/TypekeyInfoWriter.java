/*
 * Supplies attribute labels and title text for typekey fields. The title links to the target
 * typelist's page, or to the subtype index on the same entity page when the field is the entity's
 * own Subtype key. It then appends links for a type filter and for key filters sorted by name.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.KeyFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class TypekeyInfoWriter extends AbstractFieldWriter {

  @Override
  List<String> getTypeSpecificAttributes(FieldBase node) {
    ArrayList<String> attList = new ArrayList<>();

    String defaultValue = node.getDefault();
    if (defaultValue != null) {
      attList.add("(default: " + defaultValue + ")");
    }

    if (node.isNonNull()) {
      attList.add("(non-null)" + DictionaryWriterUtil.getGlossaryLink("non-null", "The typekey cannot contain null values."));
    }

    if (node.isLoadable()) {
      attList.add("(loadable)" + DictionaryWriterUtil.getGlossaryLink("loadable", "The typekey is loadable via the staging tables."));
    }
    if (node.isOverwrittenOnLoad()) {
      attList.add("(overwritten on load)"
          + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
          "If also loadable, this attribute indicates the corresponding staging table contains a mapping that "
              + "maps to this key. When the system loads new data from the staging tables, the loader will overwrite "
              + "any data you have supplied. As a result, you should not populate data into this key."));
    }

    return attList;
  }

  @Override
  String getTitleDesc(FieldBase node, String tableName, EntityModelReferenceData refData) {
    // Falls back to the field name when no column name is set, so the Subtype check below also
    // works for fields declared without one.
    String columnName = node.getColumnName();

    if (columnName == null) {
      columnName = node.getName();
    }

    String targetTypelistName = node.getTargetTypeList().getIdRef();

    // A Subtype column, matched case-insensitively, whose typelist is named like the table links
    // to the "#subtypes" anchor that EntityNodeWriter writes above its subtype index instead of a
    // typelist page; tableName is only compared once the column name matches.
    if (columnName.equalsIgnoreCase("Subtype") && tableName.equals(targetTypelistName)) {
      return "type key to <A HREF=\"#subtypes\" TARGET=\"tableFrame\">" + targetTypelistName + "</A> subtypes";
    }
    String desc = "type key to <A HREF=\"../typelist/" + targetTypelistName + "_tl.html\" TARGET=\"tableFrame\">" + targetTypelistName + "</A>";
    String typeFilter = node.getTypeFilter();

    // The filter name doubles as the anchor in the typelist page; filter F on typelist T links to
    // ../typelist/T_tl.html#F.
    if (typeFilter != null) {
      desc += " using filter <A HREF=\"../" + "typelist/" + targetTypelistName + "_tl.html#"
          + typeFilter + "\" TARGET=\"tableFrame\">" + typeFilter + "</A>";
    }

    // now inspect the key filters and put them in alphabetical order
    List<KeyFilter> keyFilters = node.getKeyFilters().stream().sorted(Comparator.comparing(KeyFilter::getName)).collect(Collectors.toList());

    int filterCount = 0;

    for (KeyFilter filter : keyFilters) {
      String filterName = filter.getName();
      String typelistName = filter.getTargetTypeList().getIdRef();

      // Each key filter links to its own target typelist page, labelled with the filter name, with
      // no anchor.
      String linkString = " <A HREF=\"../typelist/" + typelistName + "_tl.html\" TARGET=\"tableFrame\">" + filterName + "</A>";

      // Only the first filter carries the lead-in, pluralised only when there is more than one
      // filter; later ones get a comma, so filters A and B give " using key filters <A ...>A</A>,
      // <A ...>B</A>".
      if (filterCount == 0) {
        desc += " using key filter" + (keyFilters.size() == 1 ? "" : "s") + linkString;
      } else {
        desc += "," + linkString;
      }

      filterCount++;
    }

    return desc;
  }
}
