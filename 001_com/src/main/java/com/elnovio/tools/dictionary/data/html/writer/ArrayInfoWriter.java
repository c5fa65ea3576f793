/*
 * Supplies the array-specific parts of a field's documentation: attribute labels for the
 * validation, loading and overwrite flags, and a title that links to the entity the array points
 * to.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;

import java.util.ArrayList;
import java.util.List;

public class ArrayInfoWriter extends AbstractFieldWriter {
  @Override
  List <String> getTypeSpecificAttributes ( FieldBase node )
  {
    // Labels are added in the order of the checks, and each is followed by a glossary link that
    // explains the term; an array with no flags set gives an empty list, not null.
    ArrayList <String>attList = new ArrayList <String>();

    if ( node.isTriggersValidation() )
    {
      attList.add( "(triggers validation)" +
                   DictionaryWriterUtil.getGlossaryLink( "triggers validation", "Changes to the entity pointed to by this array trigger validation."));
    }
    if ( node.isLoadable() )
    {
      attList.add( "(loadable)" +
                   DictionaryWriterUtil.getGlossaryLink( "loadable", "The array is loadable via the staging tables." ));
    }

    if ( node.isOverwrittenOnLoad() )
    {
      attList.add( "(overwritten on load)" +
                   DictionaryWriterUtil.getGlossaryLink( "overwritten on load", "If also loadable, this attribute indicates the corresponding staging table contains a mapping that maps to this array. When the system loads new data from the staging tables, the loader will overwrite any data you have supplied. As a result, you should not populate data into this array." ));
    }

    return attList;

  }

  @Override
  String getTitleDesc ( FieldBase node, String tableName, EntityModelReferenceData refData  )
  {
    // The target entity's id reference is turned into a link by refData, so the title reads 'array
    // key for' followed by that link.
    String targetEntityName = node.getTargetEntity().getIdRef();

    String link = targetEntityName;
    return "array key for " + refData.getTypeLink( link );

  }
}
