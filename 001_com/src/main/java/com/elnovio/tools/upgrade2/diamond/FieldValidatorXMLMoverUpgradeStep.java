/*
 * Collects the per-country fieldvalidators files from fieldvalidatorcountries, parses each as
 * UTF-8 and hands it to the base class keyed by country. The base class then writes one file per
 * key under config/fieldvalidators. The source directory is only queued for deletion here; the
 * base class removes it in afterStep.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.config.XMLUpgradeParser;

import gw.util.StreamUtil;

import java.io.Reader;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryListing;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

import org.w3c.dom.Document;

/**
 * Moves and merges country based sub fieldvalidators.xml into an applicable layout
 * to match other localized files
 */
public class FieldValidatorXMLMoverUpgradeStep extends LocalizedXMLSplitterUpgradeStep {

  public static final String SRC_RELATIVE_PATHS = "config/fieldvalidators/fieldvalidatorcountries";
  public static final String DST_RELATIVE_PATHS = "config/fieldvalidators";
  public static final String FILE_NAME = "fieldvalidators.xml";

  @Override
  public void executeOnModule(TDirectory module) {
    TDirectory srcDir = module.dir(SRC_RELATIVE_PATHS);
    TDirectory dstDir = module.dir(DST_RELATIVE_PATHS);
    TDirectoryListing dirList = null;

    if (srcDir.exists()){
      try {
        dirList = srcDir.list(new FieldValidatorCountriesFilter());
      } catch (TIoException e) {
        throw new RuntimeException(e);
      }
      if (dirList != null && dirList.files().size() > 0){
        Document doc;
        Reader reader;
        for (TFile countryFile : dirList.files()){
          String basename = countryFile.basename();
          // The country is the text after the single underscore: fieldvalidators_CA gives parts
          // fieldvalidators and CA and is written to
          // config/fieldvalidators/CA/fieldvalidators.xml, while a basename with two underscores
          // yields three parts and is skipped.
          String[] fileParts = basename.split("_");
          if (fileParts.length==2){
            reader = null;
            try {
              reader = StreamUtil.getInputStreamReader(countryFile.inputStream(), "UTF-8");
            } catch (TIoException e) {
              throw new RuntimeException(e);
            }
            doc = XMLUpgradeParser.parse(reader, countryFile.toString(), true);
            String country = fileParts[1];
            addNewSplitFile(country, doc);
          }
        }
      }
      // Runs even when no file matched, in which case nothing is written, and the source directory
      // is still queued for deletion.
      outputSplitResult(dstDir, FILE_NAME);
      addDirectoryToDelete(srcDir);
    }
    // Clears the split documents so the next module starts with an empty map.
    resetFileMap();
  }
  
  @Override
  public String getDescription() {
    return "Move country-based fieldvalidators.xml into individual directories to match other localized configuration files";
  }

  private class FieldValidatorCountriesFilter implements TFileFilter {
    @Override
    public boolean accept(TFile tFile) {
      // Matches on substrings, so any extension containing xml and any name containing
      // fieldvalidators_ passes.
      return tFile.extname().contains("xml") && tFile.name().contains("fieldvalidators_");
    }
  }
}
