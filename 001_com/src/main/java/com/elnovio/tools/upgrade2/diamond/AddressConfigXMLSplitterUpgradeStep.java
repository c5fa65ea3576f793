/*
 * Upgrader step that, when a module has config/locale/address-config.xml, reads it as UTF-8 and
 * parses it. It passes the document to the inherited splitFile with AddressDef as the split
 * element, AddressConfig as the root and name as the split attribute. The parts are written to
 * config/geodata and the original file is handed to addFileToDelete. The inherited split state is
 * reset at the end of every call.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.config.XMLUpgradeParser;

import gw.util.StreamUtil;

import java.io.Reader;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;

/**
 * Splits address-config.xml from the locale directory by address definition and writes the parts to geodata.
 */
public class AddressConfigXMLSplitterUpgradeStep extends LocalizedXMLSplitterUpgradeStep {
  public static final String SRC_RELATIVE_PATHS = "config/locale";
  public static final String DST_RELATIVE_PATHS = "config/geodata";
  public static final String FILE_NAME = "address-config.xml";
  public static final String ROOT_ELEMENT = "AddressConfig";
  public static final String SPLIT_ELEMENT = "AddressDef";
  public static final String SCHEMA_LOC = "../../xsd/address-config.xsd";
  public static final String SPLIT_ATTRIBUTE = "name";

  @Override
  public void executeOnModule( TDirectory module ) {
    TDirectory srcDir = module.dir( SRC_RELATIVE_PATHS );
    TDirectory dstDir = module.dir(DST_RELATIVE_PATHS);
    if ( srcDir.exists()  ) {
      TFile addressConfigFile = srcDir.file(FILE_NAME);
      if ( addressConfigFile.exists() ) {
        Reader reader = null;
        try {
          reader = StreamUtil.getInputStreamReader(addressConfigFile.inputStream(), "UTF-8");
        } catch (TIoException e) {
          throw new RuntimeException(e);
        }
        Document doc = XMLUpgradeParser.parse( reader, FILE_NAME, true );
        splitFile(doc, SPLIT_ELEMENT, ROOT_ELEMENT, SCHEMA_LOC, addressConfigFile.toString(), SPLIT_ATTRIBUTE );

        // Parts go to config/geodata under the same file name.
        outputSplitResult(dstDir, FILE_NAME );
        addFileToDelete(addressConfigFile);
      }
    }
    // Runs even when no file was found, so the state from one module never carries into the next.
    resetFileMap();
  }

  @Override
  public String getDescription() {
    return "Split and move address-config.xml files by country and move them back to geodata";
  }
}
