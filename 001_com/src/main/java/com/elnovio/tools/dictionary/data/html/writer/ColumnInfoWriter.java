/*
 * Supplies the column-specific parts of a field's documentation: attribute labels built from the
 * column's default, nullability, loading, overwrite and unique-index flags, and a title that gives
 * its type, with the length added when one is present.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;

import java.util.ArrayList;
import java.util.List;

public class ColumnInfoWriter extends AbstractFieldWriter {
  @Override
  List < String > getTypeSpecificAttributes ( FieldBase node )
  {
    // Labels keep the order of the checks below; with no default and no flags set the list is
    // empty.
    ArrayList < String > attList = new ArrayList < > ();

    String defaultValue = node.getDefault();
    // A default is shown as given with no glossary link; a default of 0 yields '(default: 0)'.
    if ( defaultValue != null )
    {
      attList.add( "(default: " + defaultValue + ")");
    }

    if ( node.isNonNull() )
    {
      attList.add( "(non-null)" +
                   DictionaryWriterUtil.getGlossaryLink( "non-null", "The column cannot contain null values." ));
    }
    if ( node.isLoadable() )
    {
      attList.add( "(loadable)" +
                   DictionaryWriterUtil.getGlossaryLink( "loadable", "The column can be loaded via the staging tables." ));
    }

    if ( node.isOverwrittenOnLoad() )
    {
      attList.add( "(overwritten on load)" +
                   DictionaryWriterUtil.getGlossaryLink( "overwritten on load", "If also loadable, this attribute indicates the corresponding staging table contains a mapping that maps to this column. When the system loads new data from the staging tables, the loader will overwrite any data you have supplied. As a result, you should not populate data into this column." ));
    }

    if ( node.isInUniqueIndex() )
    {
      attList.add( "(unique index)" +
                   DictionaryWriterUtil.getGlossaryLink( "unique index", "The column participates in one or more unique indexes." ));
    }

    return attList;

  }

  @Override
  String getTitleDesc ( FieldBase node, String tableName, EntityModelReferenceData refData )
  {

    String type = node.getType();
    String typeDesc = node.getTypeDescription();
    // The type description and the type name both go to addDefinitionPopup, and the length is
    // appended to its result.
    String desc = addDefinitionPopup( typeDesc, type );
    String length = node.getLength();
    // With a length of 255 the text gains ' (255)'; with no length the popup text is returned
    // unchanged.
    if ( length != null )
      desc += " (" + length + ")";
    return desc;
  }
}
