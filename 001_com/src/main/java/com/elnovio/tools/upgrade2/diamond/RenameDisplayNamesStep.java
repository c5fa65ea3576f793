/*
 * Renames each file accepted by IsXml in a module's config/displaynames directory to the same base
 * name with an .en extension; modules without that directory are left untouched.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

/**
 * Renames display names from *.xml to *.en
 */
public class RenameDisplayNamesStep extends IncreasedAccessConfigUpgraderStep {
  private static final String DISPLAY_NAMES_PATH = "config/displaynames";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory dir = module.dir(DISPLAY_NAMES_PATH);
    if (dir.exists()) {
      for (TFile file : dir.list(IsXml.INSTANCE).files()) {
        // The destination is built from the basename in the same directory, so e.g. names.xml
        // becomes names.en.
        TFile dest = file.parent().file(file.basename() + ".en");
        UpgraderLogger.debug("Renaming display name from " + file.path() + " to " + dest.path());
        file.moveTo(dest);
      }
    }
  }

  @Override
  public String getDescription() {
    return "Rename displanames from *.xml to *.en";
  }
}
