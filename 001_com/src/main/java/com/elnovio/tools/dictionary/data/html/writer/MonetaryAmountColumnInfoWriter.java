/*
 * Describes MonetaryAmount properties by replacing the base attribute list with its own, which
 * always carries the virtual property label, and by titling each property with its amount and
 * currency properties.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonetaryAmountColumnInfoWriter extends AbstractFieldWriter {

  @Override
  String[] getAttributeList(FieldBase node) {
    ArrayList<String> attList = new ArrayList<>();

    attList.add("(virtual property)" + DictionaryWriterUtil.getGlossaryLink("virtual property", "The system creates no physical database column for this key."));

    if (node.isWritable()) {
      attList.add("(writable)" + DictionaryWriterUtil.getGlossaryLink("writable", "The property can be written to via Gosu or the IDataObjectAPI."));
    }

    if (node.isExportable()) {
      attList.add("(exportable)" + DictionaryWriterUtil.getGlossaryLink("exportable", "The entity is available to the SOAP APIs."));
    }

    Collections.sort(attList);
    return attList.toArray(new String[attList.size()]);
  }

  @Override
  List<String> getTypeSpecificAttributes(FieldBase node) {
    return null;
  }

  @Override
  String getTitleDesc(FieldBase node, String tableName, EntityModelReferenceData refData) {
    final String returnEntity = node.getTypeDescription();
    final String amountPropName = node.getAmountPropName();
    final String currencyPropName = node.getCurrencyPropName();

    return "MonetaryAmount property  returning " + returnEntity + ". Amount property is " + amountPropName + ", currency property is " + currencyPropName;
  }
}
