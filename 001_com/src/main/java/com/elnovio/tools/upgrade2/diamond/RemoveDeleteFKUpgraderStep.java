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
 * Removes the deletefk attribute from the entity definition files in a product.
 */
public class RemoveDeleteFKUpgraderStep
  extends ConfigUpgraderStep
{
  private static String ETI_PATH = "config/metadata";
  private static String[] ETI_EXTENSIONS = {".eti", ".eix"};

  private static String ETX_PATH = "config/extensions";
  /**
   * ".eti" files are also listed here, so entity files placed under extensions are processed as
   * well.
   */
  private static String[] ETX_EXTENSIONS = {".etx", ".eti"};

  static String[] ELEMENT_NAMES_TO_PROCESS = {"edgeForeignKey", "foreignkey"};

  /**
   * Upgrade all the entity definition files in the metadata and extensions directories of the module.
   */
  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory etDir = module.dir(ETI_PATH);

    if (etDir.exists()) {
      processDirectory(etDir, ETI_EXTENSIONS);
    }

    etDir = module.dir(ETX_PATH);

    if (etDir.exists()) {
      processDirectory(etDir, ETX_EXTENSIONS);
    }
  }

  /**
   * Iterates an entity definitions directory updating any changed files.  Any files not
   * ending with one of the extensions in <code>extensions</code> are ignored.
   *
   * @param etDir the folder with all of the definition files
   */
  void processDirectory(TDirectory etDir, String[] extensions)
  {
    try {
      TDirectoryListing dirListing = etDir.list(new EntityDefFileFilter(extensions));
      for (TFile file : dirListing.files()) {
        try (Reader reader = StreamUtil.getInputStreamReader(file.inputStream())) {
          Document upgradedDocument = readAndUpgradeDocument(reader, file.name());
          // A file is rewritten only when at least one deletefk attribute was removed, so
          // unchanged files keep their original formatting.
          if (upgradedDocument != null) {
            // The document is fully parsed before the writer opens the same file, so overwriting
            // it does not cut off input still to be read.
            try (Writer fileWriter = FileUtil.getFileWriter(file)) {
              XMLUtil.write(fileWriter, upgradedDocument, true);
            }
          }
        }
      }
    } catch (IOException e) {
      // The first I/O failure stops the remaining files; files already rewritten stay changed.
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads the entity definition file and removes the deletefk attributes.  If no attribute
   *  was removed, null is returned.
   *
   * @param fileReader opened file
   * @return the upgraded document, or null if nothing changed
   */
  Document readAndUpgradeDocument(Reader fileReader, String filePath)
  {
    boolean madeChange = false;
    Document retVal = XMLUpgradeParser.parse(fileReader, filePath, false);

    for (String elementName : ELEMENT_NAMES_TO_PROCESS) {
      // |= rather than || so every element name is processed, even after an earlier one already
      // made a change.
      madeChange |= upgradeElement(retVal, elementName);
    }

    if (madeChange == false) {
      retVal = null;
    }

    return retVal;
  }

  private boolean upgradeElement(Document document, String elementName) {
    boolean retVal = false;

    NodeList elements = document.getElementsByTagName(elementName);

    // Tag names match exactly and case-sensitively. Removing an attribute does not change which
    // elements are in the list, so indexing stays valid.
    for (int cntr = 0; cntr < elements.getLength(); cntr++) {
      Element element = (Element) elements.item(cntr);
      if (element.hasAttribute("deletefk")) {
        element.removeAttribute("deletefk");
        retVal = true;
      }
    }

    return (retVal);
  }

  @Override
  public String getDescription() {
    return "Removes deletefk attribute from all foreignkey and edgeforeignkey elements";
   }

  private static class EntityDefFileFilter implements TFileFilter {
    private String[] _extensions;

    EntityDefFileFilter(String[] extensions) {
      _extensions = extensions;
    }

    @Override
    public boolean accept(TFile tFile) {
      boolean retVal = false;
      for (String extension : _extensions) {
        // The break stops a later, non-matching extension from resetting a match. An empty
        // extension list accepts nothing.
        retVal = tFile.name().endsWith(extension);
        if (retVal) {
          break;
        }
      }
      return retVal;
    }
  }
}
