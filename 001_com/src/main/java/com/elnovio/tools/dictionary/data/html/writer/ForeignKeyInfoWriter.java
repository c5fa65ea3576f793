/*
 * Supplies the attribute labels and title text that AbstractFieldWriter uses for foreign key
 * fields on the entity pages.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyInfoWriter extends AbstractFieldWriter {

  @Override
  List<String> getTypeSpecificAttributes(FieldBase node) {
    ArrayList<String> attList = new ArrayList<>();

    if (node.isExportAsID()) {
      attList.add("(export as id)" +
          DictionaryWriterUtil.getGlossaryLink("export as id", "Causes the system to create an appropriate identifier for the referenced entity: for example, ClaimIdentifier if the foreign key points to the claim table."));
    }

    if (node.isTriggersValidation()) {
      attList.add("(triggers validation)" +
          DictionaryWriterUtil.getGlossaryLink("triggers validation", "Changes to the entity pointed to by this foreign key trigger validation."));
    }
    if (node.isLoadable()) {
      attList.add("(loadable)" +
          DictionaryWriterUtil.getGlossaryLink("loadable", "The foreign key is loadable via the staging tables."));
    }
    // This flag is checked independently of isLoadable, so the label can appear on a key that is
    // not marked loadable.
    if (node.isOverwrittenOnLoad()) {
      attList.add("(overwritten on load)"
          + DictionaryWriterUtil.getGlossaryLink("overwritten on load",
          "If also loadable, this attribute indicates the corresponding staging table contains a mapping that "
              + "maps to this key. When the system loads new data from the staging tables, the loader will overwrite "
              + "any data you have supplied. As a result, you should not populate data into this key."));
    }

    if (node.isNonNull()) {
      attList.add("(non-null)" +
          DictionaryWriterUtil.getGlossaryLink("non-null", "The foreign key cannot contain null values."));
    }

    return attList;
  }

  @Override
  String getTitleDesc(FieldBase node, String tableName, EntityModelReferenceData refData) {
    final String targetEntityName = node.getTargetEntity().getIdRef();
    return "foreign key to " + refData.getTypeLink(targetEntityName);
  }
}
