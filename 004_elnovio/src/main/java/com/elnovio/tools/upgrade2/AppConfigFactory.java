/*
 * Finds which kind of app config tree sits under a root path and wraps it. A tree with
 * studio/project.xml becomes a Bedrock build config. Otherwise the first modules.xml found becomes
 * a Carbon config, and the method throws if neither exists. In read-only mode the file system is
 * first put under path control at modules/configuration below the root.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.tools.upgrade2.bedrock.BedrockAppBuildConfig;
import com.elnovio.tools.upgrade2.carbon.CarbonAppConfig;

import java.io.IOException;

import net.sf.cotta.ControlledFileSystem;
import net.sf.cotta.FileSystem;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

public class AppConfigFactory {

  public static IAppConfig createAppConfig(FileSystem fs, TPath appConfigRootPath, String appName, boolean readOnly) throws IOException {
    if (readOnly) {
      fs = ControlledFileSystem.pathControlledFileSystem(fs, appConfigRootPath.join(TPath.parse("modules/configuration")));
    }
    final TFileFactory factory = new TFileFactory(fs);
    final TDirectory configRoot = factory.dir(appConfigRootPath.toPathString());
    if (configRoot.file("studio/project.xml").exists()) {
      return new BedrockAppBuildConfig(configRoot);
    }

    // These paths are checked in order, so modules/modules.xml wins over the app-specific file.
    // For appName "cc" the second path is app-cc/modules.xml.
    final String[] modulesFilePaths = {"modules/modules.xml", "app-" + appName + "/modules.xml"};
    for (String modulesFilePath : modulesFilePaths) {
      TFile modulesFile = configRoot.file(modulesFilePath);
      if (modulesFile.exists()) {
        return new CarbonAppConfig(modulesFile);
      }
    }

    throw new IllegalStateException("could not detect the type of app config tree in " + configRoot);
  }

}
