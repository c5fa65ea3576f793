/*
 * Receives each element parsed from the data model and hands it to the page writer for its kind:
 * typelists go to the typelist folder, entities are written once per configured view, and
 * delegates go to the full-view folder. The constructor sets the output directories and opens two
 * plain-text description files; handleEndDocument flushes and closes them, so it must run after
 * the last handleParsedElement. The directories and writers are static, so a second instance
 * replaces the ones set by the first.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.xml.reader.ElementParserHandler;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.Delegate;
import com.elnovio.tools.dictionary.data.xml.schema.model.Entity;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeList;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

public class EntityModelElementParserWriter implements ElementParserHandler {

  private List<EntityTableViewType> _entityViews;

  private static String OUTPUT_DIR_DATA;

  private static String OUTPUT_DIR_TYPELIST;

  private static String OUTPUT_DIR_DMFULL;

  private static CheckedPrintWriter _entityDescriptionWriter;
  private static CheckedPrintWriter _typelistDescriptionWriter;

  public EntityModelElementParserWriter(final String dictionaryDest, List<EntityTableViewType> availableEntityModelViews) throws Throwable {
    // Assertions run only when enabled; with them on, a null or empty view list fails here.
    assert availableEntityModelViews != null && availableEntityModelViews.size() > 0;
    _entityViews = availableEntityModelViews;

    String dictionaryDest1 = dictionaryDest;
    // Typelist pages go in the typelist/ child of data/ and full-view pages in the full view's
    // subdirectory, while the description files sit beside data/.
    OUTPUT_DIR_DATA = dictionaryDest1 + File.separator + "data/";
    OUTPUT_DIR_TYPELIST = OUTPUT_DIR_DATA + "typelist/";
    OUTPUT_DIR_DMFULL = OUTPUT_DIR_DATA + EntityTableViewType.FULL_VIEW.getViewSubDirectory();

    String entityTableDescFile = dictionaryDest + File.separator + "entityTableDescriptions.txt";
    // The heading line is written once, and the writer stays open until handleEndDocument.
    _entityDescriptionWriter = new CheckedPrintWriter(FileUtil.getFileWriter(entityTableDescFile));
    _entityDescriptionWriter.println("Table descriptions");

    String typelistTableDescFile = dictionaryDest + File.separator + "typelistTableDescriptions.txt";
    _typelistDescriptionWriter = new CheckedPrintWriter(FileUtil.getFileWriter(typelistTableDescFile));
    _typelistDescriptionWriter.println("Typelist descriptions");
  }

  @Override
  public void handleParsedElement(Object elementNode, EntityModelReferenceData refData) {
    try {
      // Elements that are none of the three handled types are skipped without output.
      if (elementNode instanceof TypeList) {
        TypelistNodeWriter.write(((TypeList) elementNode), OUTPUT_DIR_TYPELIST, refData, _typelistDescriptionWriter);
      } else if (elementNode instanceof Entity) {
        for (EntityTableViewType viewType : _entityViews) {
          // Only the database view receives the entity description writer; every other view is
          // passed null.
          EntityNodeWriter.write(((Entity) elementNode), OUTPUT_DIR_DATA, viewType, refData,
              viewType == EntityTableViewType.DATABASE_VIEW ? _entityDescriptionWriter : null);
        }
      } else if (elementNode instanceof Delegate) {
          DelegateNodeWriter.write(((Delegate) elementNode), OUTPUT_DIR_DMFULL, refData);
      }
    } catch (IOException e) {
      // Wrapped as UncheckedIOException so write failures leave a method that declares no checked
      // exceptions.
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void handleEndDocument() {
    try {
      // Each writer is flushed before it is closed so buffered description lines reach the file.
      _entityDescriptionWriter.flush();
      _entityDescriptionWriter.close();
      _typelistDescriptionWriter.flush();
      _typelistDescriptionWriter.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

}
