/*
 * Picks the IAppConfig implementation for a configuration tree on disk and checks that the tree
 * belongs to the expected application. The public createAppConfig returns a CurrentAppConfig when
 * the running module path lives inside the tree. Otherwise, when a modules directory exists, it
 * reads the platform release from a generated properties file or from inside a platform jar, and
 * maps the release prefix to a config class. It then compares the product code from the first
 * module holding product.properties against the requested app name. A tree it cannot classify
 * raises IllegalStateException.
 */
package com.elnovio.tools.upgrade2;

import com.elnovio.modules.Module;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.tools.upgrade2.carbon.CarbonAppConfig;
import com.elnovio.tools.upgrade2.diamond.DiamondAppConfig;
import com.elnovio.tools.upgrade2.emerald.EmeraldAppConfig;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import net.sf.cotta.ControlledFileSystem;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.InputManager;
import net.sf.cotta.io.InputProcessor;
import net.sf.cotta.system.FileSystem;
import net.sf.cotta.zip.ZipFileSystem;

public class AppConfigFactory {

  public static IAppConfig createAppConfig(FileSystem fs, TPath appConfigRootPath, String appName, boolean readOnly) throws IOException {
    if (readOnly) {
      // Read-only callers get the file system wrapped by cotta's path-controlled file system for
      // the tree's modules/configuration subpath; a caller passing false uses the plain file
      // system.
      fs = ControlledFileSystem.pathControlledFileSystem(fs, appConfigRootPath.join(TPath.parse("modules/configuration")));
    }
    TFileFactory factory = new TFileFactory(fs);
    TDirectory configRoot = factory.dir(appConfigRootPath.toPathString());
    List<Module> modulePath = ResourceLocatorFinder.get().getModulePath();

    if (modulePath.size() > 0) {
      // Only the first module on the running module path is tested; if it sits under configRoot,
      // the tree is the one the tool itself is running from.
      TDirectory someModuleRoot = TFileFactory.physicalDir(modulePath.get(0).getDir());
      if (someModuleRoot.isChildOf(configRoot)) {
        return new CurrentAppConfig(configRoot);
      }
    }

    if (configRoot.dir("modules").exists()) {
      IAppConfig appConfig = createAppConfig(configRoot);
      String appNameFromConfig = getAppCode(appConfig);
      // A mismatch, such as a tree whose product.code is "ab" when "cd" was requested, is rejected
      // before any upgrade work uses the tree.
      if (!appNameFromConfig.equals(appName)) {
        throw new IllegalArgumentException("Unexpected application name: " + appNameFromConfig + " in " + configRoot.path() + ", expected: " + appName);
      }

      return appConfig;
    }

    throw new IllegalStateException("could not detect the type of app config tree in " + configRoot);
  }

  private static String findPlatformVersionFromConfigurationBuild(TDirectory configRoot) throws IOException {
    // The generated properties file is preferred; the jar is opened only when that file is absent.
    TFile propertiesFile = configRoot.file("modules/configuration/generated/gw-pl-version.properties");
    if (propertiesFile.exists()) {
      return loadPlatformVersionFromPropertiesFile(propertiesFile);
    } else {
      // The candidate jar locations are tried in the order given, so modules/pl/lib wins over lib
      // when both exist.
      TFile jarFile = findPlJar(configRoot, "modules/pl/lib/gw-pl.jar", "lib/gw-pl.jar");
      if (jarFile == null) return null;
      ZipFileSystem zipFileSystem = new ZipFileSystem(jarFile.toJavaFile());
      try {
        propertiesFile = new TFileFactory(zipFileSystem).file("/gw-pl-version.properties");
        return loadPlatformVersionFromPropertiesFile(propertiesFile);
      } finally {
        zipFileSystem.close();
      }
    }
  }

  private static IAppConfig createAppConfig(TDirectory configRoot) throws IOException {
    String platformVersion = findPlatformVersionFromConfigurationBuild(configRoot);
    // A missing platform version is treated as the Emerald layout; this covers no properties file
    // and no jar, or a properties file without a platform.release key.
    if (platformVersion == null) {
      return new EmeraldAppConfig(configRoot);
    }
    // Only the leading major number matters: "7.0.2" selects DiamondAppConfig, while "9.0" falls
    // through to the exception below.
    if (platformVersion.startsWith("1.")) {
      return new CarbonAppConfig(configRoot);
    } else if (platformVersion.startsWith("7.")) {
      return new DiamondAppConfig(configRoot);
    } else if (platformVersion.startsWith("8.")) {
      return new EmeraldAppConfig(configRoot);
    }

    throw new IllegalStateException("Platform version could not be detected.");
  }

  private static String loadPlatformVersionFromPropertiesFile(TFile propertiesFile) throws TIoException {
    final Properties properties = new Properties();
    propertiesFile.read(new InputProcessor() {
      @Override
      public void process(InputManager inputManager) throws IOException {
        properties.load(inputManager.inputStream());
      }
    });
    return properties.getProperty("platform.release");
  }

  /**
   * Returns the first existing file among the relative paths, or null when none exists or no paths
   * are given.
   */
  private static TFile findPlJar(TDirectory configRoot, String... possiblePaths) {

    for (String possiblePath : possiblePaths) {
      TFile file = configRoot.file(possiblePath);
      if (file.exists()) {
        return file;
      }
    }

    return null;
  }

  private static String getAppCode(IAppConfig config) throws TIoException {
    String productProperties = "product.properties";
    TFile productPropertiesFile;
    // Modules are scanned in getModules order, and the first product.properties found decides,
    // even if a later module holds another one.
    for (TDirectory module : config.getModules()) {
      productPropertiesFile = module.file(productProperties);
      if (productPropertiesFile.exists()) {
        final Properties properties = new Properties();
        productPropertiesFile.read(new InputProcessor() {
          @Override
          public void process(InputManager inputManager) throws IOException {
            properties.load(inputManager.inputStream());
          }
        });
        String productCode = properties.getProperty("product.code");
        if (productCode == null) {
          throw new IllegalArgumentException("'product.code' property does not exist in " + productPropertiesFile.path());
        } else {
          return productCode;
        }
      }
    }
    throw new IllegalArgumentException("'" + productProperties + "' file does not exist in " + config.getModules());
  }

}
