package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.pl.util.FileUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Upgrades localized based country data by pulling country based elements
 *  and relocating them into a new, parent localization folder/xml
 */
public abstract class LocalizedXMLSplitterUpgradeStep extends ConfigUpgraderStep {

  /**
   * Keyed by the split attribute value and cleared after each module by resetFileMap. The delete
   * lists are not cleared; they accumulate until afterStep.
   */
  protected Map<String, Document> SPLIT_DOCUMENTS = new HashMap<>();
  protected List<TDirectory> DIRECTORIES_TO_DELETE = new ArrayList<>();
  protected List<TFile> FILES_TO_DELETE = new ArrayList<>();
  protected boolean localizationConfig = false;

  /**
   * Deletions are deferred to here. Failures are printed and do not stop the remaining deletions.
   */
  public void afterStep(){
    for (TDirectory dir : DIRECTORIES_TO_DELETE) {
      deleteFolder(dir);
    }
    for (TFile dir : FILES_TO_DELETE) {
      deleteFile(dir);
    }
  }

  protected void splitFile (Document doc, String splitTagName, String rootElement, String schemaLoc,
                          String filePath, String splitAttribute){

    NodeList nl = doc.getElementsByTagName(splitTagName);
    int totalLength = nl.getLength();

    //build a new document per split element
    //clone the selected node and copy it to the new split document
    for (int count = 0; count < totalLength; count++){
      //create a new simple document
      Document newDoc = localizationConfig ?
            newLocalizationDocument(rootElement, schemaLoc, filePath) :
            newDocument(rootElement, schemaLoc, filePath);
      // A deep clone leaves the source document unchanged. The clone must be adopted into newDoc
      // before it can be appended there.
      Element element = (Element) nl.item(count).cloneNode(true);
      // Elements with the same attribute value overwrite each other, and the last one is kept.
      String country = element.getAttribute(splitAttribute);
      newDoc.adoptNode(element);
      newDoc.getDocumentElement().appendChild(element);
      addNewSplitFile(country, newDoc);
    }
  }

  public Document getDocumentBySplit(String split){
    return SPLIT_DOCUMENTS.get(split);
  }

  public int getSplitSize(){
    return SPLIT_DOCUMENTS.size();
  }

  /**
   * declare a file to safely delete after this step
   */
  public void addFileToDelete(TFile delete) {
    FILES_TO_DELETE.add(delete);
  }

  /**
   * declare a directory to safely delete after this step
   */
  public void addDirectoryToDelete(TDirectory delete){
    DIRECTORIES_TO_DELETE.add(delete);
  }

  protected void addNewSplitFile(String key, Document doc){
    SPLIT_DOCUMENTS.put(key, doc);
  }

  /**
   * Safe delete file
   */
  protected void deleteFile(TFile file){
    try {
      file.delete();
    } catch (TIoException e) {
      e.printStackTrace();
    }
  }

  /**
   * Safe delete directory and all its contents
   */
  protected void deleteFolder(TDirectory directory){
    try {
      directory.deleteAll();
    } catch (TIoException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes each entry to destDir/<key>/<filename>, for example key en_US gives
   * config/locale/en_US/localization.xml. An IOException is printed, skips the remaining
   * entries and is rethrown as an UncheckedIOException.
   */
  protected void outputSplitResult(TDirectory destDir, String filename, Map<String, Document> resultMap) {
    TFile localizedFile = null;
    try {
      destDir.ensureExists();
      //for all the passed in split documents
      for (Map.Entry<String, Document> entries : resultMap.entrySet()){
        String key = entries.getKey();
        TDirectory localizedDir = destDir.dir(key);
        localizedDir.ensureExists();
        localizedFile = localizedDir.file(filename);
        try (Writer fileWriter = FileUtil.getFileWriter(localizedFile)) {
          //and output it to new split xml file which represents the country
          XMLUtil.write(fileWriter, entries.getValue(), true);
        }
      }
    } catch (IOException e){
      e.printStackTrace();
      throw new UncheckedIOException(e);
    }
  }

  protected void outputSplitResult(TDirectory destDir, String filename){
    outputSplitResult(destDir, filename, this.SPLIT_DOCUMENTS);
  }

  /**
   * Only the documents are cleared; queued deletions are kept for afterStep.
   */
  protected void resetFileMap(){
    SPLIT_DOCUMENTS.clear();
  }

  /**
   * Creates an empty root with schema values. The trailing newline puts appended children on their
   * own line.
   */
  Document newDocument(String datatypeElementName, String schemaLocation, String filePath) {
    Document newDoc = XMLUpgradeParser.parse(new StringReader("<" + datatypeElementName + "/>"), filePath, false);
    XMLUpgradeParser.ensureSchemaValues(newDoc, schemaLocation);
    newDoc.getDocumentElement().appendChild(newDoc.createTextNode("\n")); //todo real lineseparator
    return newDoc;
  }

  Document newLocalizationDocument(String datatypeElementName, String schemaLocation, String filePath) {
    Document newDoc = XMLUpgradeParser.parse(new StringReader("<" + datatypeElementName + "/>"), filePath, false);
    XMLUpgradeParser.ensureSchemaValuesLocalizationConfig(newDoc, schemaLocation);
    newDoc.getDocumentElement().appendChild(newDoc.createTextNode("\n")); //todo real lineseparator
    return newDoc;
  }
}
