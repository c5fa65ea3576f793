/*
 * Renames each file accepted by IsXml in a module's config/webservices directory to the same base
 * name with an .rws extension; modules without that directory are left untouched.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

/**
 * Renames SOAP web services from *.xml to *.rws
 */
public class RenameRPCServicesStep extends IncreasedAccessConfigUpgraderStep {
  private static final String WEBSERVICES_PATH = "config/webservices";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory dir = module.dir(WEBSERVICES_PATH);
    if (dir.exists()) {
      for (TFile file : dir.list(IsXml.INSTANCE).files()) {
        // The destination is built from the basename in the same directory, so e.g. Service.xml
        // becomes Service.rws.
        TFile dest = file.parent().file(file.basename() + ".rws");
        UpgraderLogger.debug("Renaming SOAP web service from " + file.path() + " to " + dest.path());
        file.moveTo(dest);
      }
    }
  }

  @Override
  public String getDescription() {
    return "Rename SOAP webservices from *.xml to *.rws";
  }
}
