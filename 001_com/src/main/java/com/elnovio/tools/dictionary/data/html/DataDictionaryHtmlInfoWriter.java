/*
 * Reads <dest>entityModel.xml with JAXB and makes a first pass to build the reference data. A
 * second parse then receives a writer that emits per-entity pages for the requested views. Finally
 * the index pages are written from the same reference data, which must exist before either of the
 * later steps.
 */
package com.elnovio.tools.dictionary.data.html;

import com.elnovio.tools.dictionary.data.html.writer.EntityModelElementParserWriter;
import com.elnovio.tools.dictionary.data.html.writer.EntityTableViewType;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelXmlParser;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelXmlReferenceParser;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityModel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

public class DataDictionaryHtmlInfoWriter
{
  public static void main( String[] args )
    throws Throwable
  {
    // The destination comes from args[0]; running with no argument throws
    // ArrayIndexOutOfBoundsException. The double-brace list is an anonymous ArrayList subclass
    // preloaded with all three views.
    new DataDictionaryHtmlInfoWriter().write( args[0], new ArrayList<EntityTableViewType>() {{
      add( EntityTableViewType.FULL_VIEW );
      add( EntityTableViewType.CONVERSION_VIEW );
      add( EntityTableViewType.DATABASE_VIEW );
    }} );
  }

  public void write( String dictionaryDest, List<EntityTableViewType> availableEntityModelViews )
    throws Throwable
  {
    // Plain concatenation, so dictionaryDest needs its trailing separator: "out/" gives
    // "out/entityModel.xml", but "out" gives "outentityModel.xml".
    String xmlFileName = dictionaryDest + "entityModel.xml";

    final EntityModel entityModel;
    // The stream is closed after unmarshalling, and any read or parse failure propagates to the
    // caller.
    try (InputStream in = new FileInputStream( xmlFileName )) {
      entityModel = JAXB.unmarshal( in, EntityModel.class );
    }
    EntityModelReferenceData referenceData = readEntityModelXmlReferences( entityModel );

    readEntityModelXmlAndWriteDataDictionaryHtml( entityModel, referenceData, dictionaryDest, availableEntityModelViews );

    DataDictionaryHtmlIndexWriter indexWriter = new DataDictionaryHtmlIndexWriter( referenceData );
    indexWriter.write( dictionaryDest, availableEntityModelViews );
  }

  private EntityModelReferenceData readEntityModelXmlReferences( EntityModel entityModel )
    throws Throwable
  {
    EntityModelXmlReferenceParser parser = new EntityModelXmlReferenceParser();
    EntityModelReferenceData referenceData = parser.parseElement( entityModel );

    return referenceData;
  }

  private void readEntityModelXmlAndWriteDataDictionaryHtml( EntityModel entityModel,
                                                             EntityModelReferenceData referenceData,
                                                             String dictionaryDest,
                                                             List<EntityTableViewType> availableEntityModelViews )
    throws Throwable
  {
    EntityModelXmlParser parser = new EntityModelXmlParser();

    // The page writer receives the same destination and view list that the index writer uses
    // later.
    parser.parseElement( entityModel, referenceData, new EntityModelElementParserWriter( dictionaryDest, availableEntityModelViews ) );
  }
}
