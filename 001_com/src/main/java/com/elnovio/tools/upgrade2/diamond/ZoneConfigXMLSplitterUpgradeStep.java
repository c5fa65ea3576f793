/*
 * Moves a module's zone-config.xml from config/locale toward config/geodata, splitting it by
 * country. The file is read as UTF-8 and parsed, then passed to inherited splitFile, keyed on
 * Zones elements and their countryCode attribute. The results are written under the destination
 * directory, and the source file is queued for deletion.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.config.XMLUpgradeParser;

import gw.util.StreamUtil;

import java.io.Reader;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;

public class ZoneConfigXMLSplitterUpgradeStep extends LocalizedXMLSplitterUpgradeStep {

  public static final String SRC_RELATIVE_PATHS = "config/locale";
  public static final String DST_RELATIVE_PATHS = "config/geodata";
  public static final String FILE_NAME = "zone-config.xml";
  public static final String ROOT_ELEMENT = "ZoneConfig";
  public static final String SPLIT_ELEMENT = "Zones";
  public static final String SCHEMA_LOC = "../../xsd/zone-config.xsd";
  public static final String SPLIT_ATTRIBUTE = "countryCode";

  /**
   * Move zone-config.xml relative directories
   * And split them by country code
   */
  @Override
  public void executeOnModule(TDirectory module) {

    //source path
    TDirectory srcDir = module.dir(SRC_RELATIVE_PATHS);
    //destination path
    TDirectory dstDir = module.dir(DST_RELATIVE_PATHS);

    if (srcDir.exists()) {
      TFile zoneConfigFile = srcDir.file(FILE_NAME);

      if (zoneConfigFile.exists()) {
        Reader reader = null;
        try {
          reader = StreamUtil.getInputStreamReader(zoneConfigFile.inputStream(), "UTF-8");
        } catch (TIoException e) {
          // The method declares no checked exceptions, so an open failure is rethrown unchecked
          // and stops this module's step.
          throw new RuntimeException("Unable to open " + zoneConfigFile, e);
        }
        Document doc = XMLUpgradeParser.parse(reader, FILE_NAME, true);
        splitFile(doc, SPLIT_ELEMENT, ROOT_ELEMENT, SCHEMA_LOC, zoneConfigFile.toString(), SPLIT_ATTRIBUTE);

        outputSplitResult(dstDir, FILE_NAME);

        addFileToDelete(zoneConfigFile);
      }
    }

    // This runs for every module, including those without a source file, after any output has been
    // written.
    resetFileMap();
  }

  @Override
  public String getDescription() {
    return "Split and move zone-config.xml files by country and move them back to geodata";
  }
}
