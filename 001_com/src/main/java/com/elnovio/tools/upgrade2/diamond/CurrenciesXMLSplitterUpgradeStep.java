/*
 * Moves a module's config/locale/currencies.xml into per-currency currency.xml files under
 * config/currencies. The file is read as UTF-8 and parsed, and its first Currencies element is
 * renamed to Currency. The inherited splitter then splits it on CurrencyType elements keyed by
 * their code attribute and writes the results to the new directory. Finally the original file is
 * queued for deletion.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.config.XMLUpgradeParser;

import gw.util.StreamUtil;

import java.io.Reader;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CurrenciesXMLSplitterUpgradeStep extends LocalizedXMLSplitterUpgradeStep {
  public static final String SRC_RELATIVE_PATHS = "config/locale";
  public static final String DST_RELATIVE_PATHS = "config/currencies";
  public static final String OLD_FILE_NAME = "currencies.xml";
  public static final String NEW_FILE_NAME = "currency.xml";
  public static final String ROOT_ELEMENT = "Currency";
  public static final String SPLIT_ELEMENT = "CurrencyType";
  public static final String SCHEMA_LOC = "http://elnovio.com/currencies";
  public static final String SPLIT_ATTRIBUTE = "code";

  CurrenciesXMLSplitterUpgradeStep() {
    super();
    this.localizationConfig = true;
  }

  public void executeOnModule(TDirectory module) {
    TDirectory srcDir = module.dir(SRC_RELATIVE_PATHS);
    TDirectory dstDir = module.dir(DST_RELATIVE_PATHS);
    if (srcDir.exists()) {
      TFile currencyFile = srcDir.file(OLD_FILE_NAME);
      if (currencyFile.exists()) {
        Reader reader = null;
        try {
          reader = StreamUtil.getInputStreamReader(currencyFile.inputStream(), "UTF-8");
        } catch (TIoException e) {
          // TIoException is wrapped unchecked, so executeOnModule declares no checked exception; a
          // read failure aborts the step before anything is split.
          throw new RuntimeException(e);
        }
        Document doc = XMLUpgradeParser.parse(reader, OLD_FILE_NAME, true);

        splitFile(doc, SPLIT_ELEMENT, ROOT_ELEMENT, SCHEMA_LOC, currencyFile.toString(), SPLIT_ATTRIBUTE);
        outputSplitResult(dstDir, NEW_FILE_NAME);
        addFileToDelete(currencyFile);
      }
    }
    // Runs whether or not the source directory or file exists, so each module starts from a reset
    // file map; an exception thrown earlier skips it.
    resetFileMap();
  }

  protected void splitFile(Document doc, String splitTagName, String rootElement, String schemaLoc, String filePath, String splitAttribute) {
    NodeList currencies = doc.getElementsByTagName("Currencies");
    if (currencies.getLength() > 0) {
      Node currenciesNode = currencies.item(0);
      // The Currencies element is renamed in place to the unnamespaced name Currency, which equals
      // ROOT_ELEMENT, before the inherited split runs; if the document has no Currencies element
      // it is left unchanged.
      doc.renameNode(currenciesNode, "", "Currency");
    }

    super.splitFile(doc, splitTagName, rootElement, schemaLoc, filePath, splitAttribute);
  }

  public String getDescription() {
    return "Split currencies.xml files by currency and rename them to currency.xml";
  }
}
