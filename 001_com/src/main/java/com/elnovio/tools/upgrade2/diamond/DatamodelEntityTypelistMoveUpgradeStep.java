/*
 * Moves a module's datamodel files into per-kind subdirectories under config/metadata and
 * config/extensions. Entity files (.eti, .eix, .etx) go to an entity subfolder and typelist files
 * (.tti, .tix, .ttx) to a typelist subfolder, keeping their names. A missing source directory is
 * skipped, and a subfolder is created only when at least one file matches.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryListing;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class DatamodelEntityTypelistMoveUpgradeStep extends ConfigUpgraderStep {
  private final static String METADATA_PATH_OLD = "config/metadata";
  private final static String EXTENSIONS_PATH_OLD = "config/extensions";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    separateEntityTypelist(module.dir(METADATA_PATH_OLD));
    separateEntityTypelist(module.dir(EXTENSIONS_PATH_OLD));
  }

  @Override
  public String getDescription() {
    return "Separate entity and typelist into subdirectory under config/metadata and config/extensions";
  }

  private void separateEntityTypelist(TDirectory datamodelDir) throws IOException {
    if (datamodelDir.exists()) {
      moveFiles(datamodelDir, "entity", Arrays.asList(".eti", ".eix", ".etx"));
      moveFiles(datamodelDir, "typelist", Arrays.asList(".tti", ".tix", ".ttx"));
    }
  }

  private void moveFiles(TDirectory datamodelDir, String newDirName, final List<String> fileExtensions) throws IOException {
    // Matching is a case-sensitive name suffix test, so "Foo.ETI" stays where it is.
    TDirectoryListing entries = datamodelDir.list(new TFileFilter() {
      @Override
      public boolean accept(TFile file) {
        for (String fileExtension : fileExtensions) {
          if (file.name().endsWith(fileExtension)) {
            return true;
          }
        }
        return false;
      }});
    List<TFile> allFiles = entries.files();
    // Guards the ensureExists call, so no empty entity or typelist directory is created.
    if (allFiles.size() > 0) {
      TDirectory newDir = datamodelDir.dir(newDirName).ensureExists();
      for (TFile file : entries.files()) {
        TFile newFile = newDir.file(file.name());
        // Each file keeps its name, e.g. config/metadata/Claim.eti becomes
        // config/metadata/entity/Claim.eti.
        file.moveTo(newFile);
      }
    }
  }
}
