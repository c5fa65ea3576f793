/*
 * Splits config/locale/localization.xml into one localization.xml per locale code and pulls each
 * locale's collation elements out into a sibling language.xml. splitFile in the base class fills
 * SPLIT_DOCUMENTS with one document per GWLocale. The loop then moves the first SortCollation and
 * the first LinguisticSearchCollation of each into a Language document built by
 * generateLanguageXML. Both maps are written under config/locale/<code>/, the source file is
 * queued for deletion in afterStep, and the split map is always cleared at the end.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.config.XMLUpgradeParser;

import gw.util.StreamUtil;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Upgrades the localization config by splitting the locale elements of localization.xml into per-locale
 * files and moving their collation settings into per-locale language.xml files
 */
public class LocalizationXMLSplitterUpgradeStep extends LocalizedXMLSplitterUpgradeStep {

  public static final String SRC_RELATIVE_PATHS = "config/locale";
  public static final String DST_RELATIVE_PATHS = "config/locale";
  public static final String FILE_NAME = "localization.xml";
  public static final String ROOT_ELEMENT = "Localization";
  public static final String SPLIT_ELEMENT = "GWLocale";
  public static final String SCHEMA_LOC = "http://elnovio.com/localization";
  public static final String SPLIT_ATTRIBUTE = "code";

  LocalizationXMLSplitterUpgradeStep() {
    // Makes splitFile build its documents with newLocalizationDocument instead of newDocument.
    this.localizationConfig = true;
  }

  @Override
  public void executeOnModule(TDirectory module) {
    TDirectory srcDir = module.dir(SRC_RELATIVE_PATHS);
    TDirectory dstDir = module.dir(DST_RELATIVE_PATHS);
    if (srcDir.exists()) {
      TFile localizationConfigFile = srcDir.file(FILE_NAME);
      if (localizationConfigFile.exists()){
        Document doc = null;
        Reader reader = null;
        try {
          reader = StreamUtil.getInputStreamReader(localizationConfigFile.inputStream(), "UTF-8");
        } catch (TIoException e) {
          throw new RuntimeException(e);
        }
        doc = XMLUpgradeParser.parse(reader, FILE_NAME, true);
        // Keys are the code attribute, so a later GWLocale with the same code replaces the earlier
        // one in the map.
        splitFile(doc, SPLIT_ELEMENT, ROOT_ELEMENT, SCHEMA_LOC, localizationConfigFile.toString(), SPLIT_ATTRIBUTE);

        //locale to document
        Map<String, Document> languageNodes = new HashMap<>();
        Document languageDocument;
        NodeList nl;
        //for each split document
        for (Map.Entry<String, Document> entry : SPLIT_DOCUMENTS.entrySet()){
          String locale = entry.getKey();
          Document splitDoc = entry.getValue();
          nl = splitDoc.getElementsByTagName("SortCollation");
          // A locale with neither collation element gets no entry and therefore no language.xml.
          if (nl.getLength()>0){
            Node sortCollationNode = nl.item(0);
            languageDocument = generateLanguageXML(null, (Element)sortCollationNode);
            languageNodes.put(locale, languageDocument);
          }
          nl = splitDoc.getElementsByTagName("LinguisticSearchCollation");
          if (nl.getLength()>0){
            Node linguisticSearchCollationNode = nl.item(0);
            // Null when the locale had no SortCollation, in which case generateLanguageXML starts
            // a fresh Language document.
            languageDocument = languageNodes.get(locale);
            languageDocument = generateLanguageXML(languageDocument, (Element)linguisticSearchCollationNode);
            languageNodes.put(locale, languageDocument);
          }
        }
        // Written after the loop because adoptNode detached the collation elements from the split
        // documents, so they appear only in language.xml.
        outputSplitResult(dstDir, FILE_NAME);
        outputSplitResult(dstDir, "language.xml", languageNodes);
        addFileToDelete(localizationConfigFile);
      }
    }
    resetFileMap();
  }

  @Override
  public String getDescription() {
    return "Split and move localized.xml files by country and move them back to geodata";
  }

  private Document generateLanguageXML(Document base, Element eltToMove) {
    Element baseLanguageElement = null;

    if (base == null){
      Document languageXml = newLocalizationDocument("Language", "http://elnovio.com/language", null);
      base = languageXml;
      baseLanguageElement = base.createElement("GWLanguage");
      base.getFirstChild().appendChild(baseLanguageElement);
    } else {
      // A second collation for the same locale reuses the existing GWLanguage and sets the same
      // attributes again.
      baseLanguageElement = (Element)base.getElementsByTagName("GWLanguage").item(0);
    }

    // The parent is read before adoptNode, which removes the element from it; that parent's code,
    // name and typecode are copied onto GWLanguage.
    Element gwLocale = (Element)eltToMove.getParentNode();
    String code = gwLocale.getAttribute("code");
    String name = gwLocale.getAttribute("name");
    String typecode = gwLocale.getAttribute("typecode");
    baseLanguageElement.setAttribute("code", code);
    baseLanguageElement.setAttribute("name", name);
    baseLanguageElement.setAttribute("typecode", typecode);
    eltToMove = (Element) base.adoptNode(eltToMove);
    baseLanguageElement.appendChild(eltToMove);
    return base;
  }
}
