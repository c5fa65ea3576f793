// Stand-in for the platform's Gosu module helper: one path entry per module of the module path, in
// module path order, with the module's source folders and its config folder, whose rules folder
// holds Gosu rule sets and rules (rules.<...>).
package com.elnovio.util.gosu;

import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;

import gw.lang.init.GosuPathEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GosuModuleUtil {
  private GosuModuleUtil() {
  }

  public static List<GosuPathEntry> createDefaultPathEntries() {
    List<GosuPathEntry> entries = new ArrayList<>();
    for (Module module : ResourceLocatorFinder.get().getModulePath()) {
      List<File> sources = new ArrayList<>();
      for (IModuleSrcSpec source : module.getSpec().getSources()) {
        sources.add(new File(module.getDir(), source.getValue()));
      }
      File config = new File(module.getDir(), "config");
      if (config.isDirectory()) {
        sources.add(config);
      }
      entries.add(new GosuPathEntry(module.getDir(), sources));
    }
    return entries;
  }
}
