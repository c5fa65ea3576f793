/*
 * Renames each file accepted by IsXml in a module's config/plugin/registry directory to the same
 * base name with a .gwp extension; modules without that directory are left untouched.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.tools.upgrade2.IncreasedAccessConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

/**
 * Renames plugins from *.xml to *.gwp
 */
public class RenamePluginsStep extends IncreasedAccessConfigUpgraderStep {
  private static final String PLUGIN_REGISTRY_PATH = "config/plugin/registry";

  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    TDirectory dir = module.dir(PLUGIN_REGISTRY_PATH);
    if (dir.exists()) {
      for (TFile file : dir.list(IsXml.INSTANCE).files()) {
        // The destination is built from the basename in the same directory, so e.g. Foo.xml
        // becomes Foo.gwp.
        TFile dest = file.parent().file(file.basename() + ".gwp");
        UpgraderLogger.debug("Renaming plugin from " + file.path() + " to " + dest.path());
        file.moveTo(dest);
      }
    }
  }

  @Override
  public String getDescription() {
    return "Rename plugins from *.xml to *.gwp";
  }
}
