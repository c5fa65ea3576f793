/*
 * Builds the documentation for fields that have no physical database column: a sorted attribute
 * list that always begins with the virtual property label, and a title saying whether the field
 * returns an array or a single property, and of what type.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DerivedColumnInfoWriter extends AbstractFieldWriter {

  @Override
  String[] getAttributeList(FieldBase node) {

    ArrayList<String> attList = new ArrayList<String>();
    attList.add("(virtual property)" + DictionaryWriterUtil.getGlossaryLink("virtual property", "The system creates no physical database column for this key."));
    if (node.isWritable()) {
      attList.add("(writable)" + DictionaryWriterUtil.getGlossaryLink("writable", "The property can be written to via Gosu or the IDataObjectAPI."));
    }
    if (node.isLocalized()) {
      attList.add("(localized)" + DictionaryWriterUtil.getGlossaryLink("localized", "The property is represented by a different localized table."));
    }

    if (node.isExportable()) {
      attList.add("(exportable)" + DictionaryWriterUtil.getGlossaryLink("exportable", "The entity is available to the SOAP APIs."));
    }

    // Sorting compares the full label strings, so '(exportable)' comes before '(virtual property)'
    // whatever order they were added in.
    Collections.sort(attList);
    return attList.toArray(new String[attList.size()]);
  }

  @Override
  List<String> getTypeSpecificAttributes(FieldBase node) {
    // Returns null; this class supplies its attributes through getAttributeList above instead.
    return null;
  }

  @Override
  String getTitleDesc(FieldBase node, String tableName, EntityModelReferenceData refData) {
    String type = node.getTypeDescription();
    boolean array = node.isDerivedArray();
    String typeLink = node.getTypeLink();
    String returnEntity = type;
    // Without a type link the plain type description is used; the value 'typelist' links to the
    // sibling typelist folder, so type T gives ../typelist/T_tl.html; any other value is linked
    // through refData.
    if (typeLink != null) {
      if (typeLink.equals("typelist")) {
        returnEntity = "<A HREF=\"../typelist/" + type + "_tl.html\" TARGET=\"tableFrame\">" + type + "</A>";
      } else {
        returnEntity = refData.getTypeLink(type);
      }
    }
    // A derived array of type T yields 'Derived array returning' followed by T's text or link.
    return "Derived " + (array ? "array" : "property") + " returning " + returnEntity;
  }
}
