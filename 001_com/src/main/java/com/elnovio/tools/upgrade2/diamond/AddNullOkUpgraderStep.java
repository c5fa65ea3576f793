package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryListing;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Upgrader Step to add a nullok="true" attribute on all column, foreign key and related definitions
 *   in the metadata that do not already have one
 */
public class AddNullOkUpgraderStep extends ConfigUpgraderStep {
  private static String ETI_PATH = "config/metadata";
  /**
   * Base definitions can also sit in the extensions directory, so .eti appears in both extension
   * lists.
   */
  private static String[] ETI_EXTENSIONS = {".eti", ".eix"};
  private static String ETX_PATH = "config/extensions";
  private static String[] ETX_EXTENSIONS = {".etx", ".eti"};

  /**
   * Tag names are matched exactly and case-sensitively; order does not matter, since each pass
   * only adds missing attributes.
   */
  static String[] ELEMENT_NAMES_TO_PROCESS = {"column", "edgeForeignKey", "foreignkey", "localization",
                                       "monetaryamount", "onetoone", "typekey"};

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory etDir = module.dir(ETI_PATH);
    if ( etDir.exists() ) {
      processDirectory(etDir, ETI_EXTENSIONS);
    }
    etDir = module.dir(ETX_PATH);
    if ( etDir.exists() ) {
      processDirectory(etDir, ETX_EXTENSIONS);
    }
  }

  /**
   * An IOException is rethrown unchecked, so one failing file stops the rest of this directory.
   */
  void processDirectory(TDirectory etDir, String[] extensions) {
    try {
      TDirectoryListing dirListing = etDir.list(new EntityDefFileFilter(extensions));

      for ( TFile file : dirListing.files() ) {
        try(Reader reader = StreamUtil.getInputStreamReader(file.inputStream())) {
          Document upgradedDocument = readAndUpgradeDocument(reader, file.name());
          // Only files that gained an attribute are rewritten; unchanged files keep their original
          // formatting.
          if ( upgradedDocument != null ) {
            try(Writer fileWriter = FileUtil.getFileWriter( file )) {
              XMLUtil.write(fileWriter, upgradedDocument, true);
            }
          }
        }
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    }
  }

  /**
   * Reads the eti or etx definition from the passed in Reader, filePath is used to report
   *   parsing exceptions
   *
   * @param fileReader Reader of the definition xml
   * @param filePath   The path to the file definition, only used to report parsing exceptions
   * @return Document for the upgraded definition xml file.  Null is returned if no changes
   *   were made to the source file
   */
  Document readAndUpgradeDocument(Reader fileReader, String filePath) {
    boolean madeChange = false;
    Document retVal = XMLUpgradeParser.parse(fileReader, filePath,false);

    for ( String elementName : ELEMENT_NAMES_TO_PROCESS ) {
      // |= evaluates upgradeElement for every name; a short-circuit || would stop after the first
      // change.
      madeChange |= upgradeElement(retVal, elementName);
    }

    if ( !madeChange ) {
      retVal = null;
    }

    return retVal;
  }

  /**
   * Upgrade the elements in the passed in document with the element name passed in
   * @param document Document to be updated
   * @param elementName Element name of the elements to be updated that do not have a nullok attribute
   * @return true if the document was changed, false if no change was made
   */
  private boolean upgradeElement(Document document, String elementName) {
    boolean retVal = false;
    NodeList elements = document.getElementsByTagName(elementName);

    // Setting an attribute does not change which elements the live NodeList holds, so indexing
    // stays valid.
    for ( int cntr = 0; cntr < elements.getLength(); cntr++ ) {
      Element element = (Element) elements.item(cntr);
      // getAttribute returns an empty string when the attribute is absent, so an explicit
      // nullok="" is also replaced with true.
      if ( element.getAttribute("nullok").isEmpty() ) {
        element.setAttribute("nullok", "true");
        retVal = true;
      }
    }

    return retVal;
  }

  @Override
  public String getDescription() {
    return "Adds nullok=\"true\" attribute to all foreignkey elements that did not explicitly specified a value for the attribute";
  }

  /**
   * Accepts a name ending with any configured extension, stopping at the first match.
   */
  private static class EntityDefFileFilter implements TFileFilter {

    private String[] _extensions;

    EntityDefFileFilter(String [] extensions) {
      _extensions = extensions;
    }

    @Override
    public boolean accept(TFile tFile) {
      boolean retVal = false;

      for ( String extension : _extensions ) {
        retVal = tFile.name().endsWith(extension);

        if ( retVal ) {
          break;
        }
      }
      return retVal;
    }
  }
}
