/*
 * Verification step that compares files shipped in the app-localized module with files at the same
 * relative path in the customer's configuration. Included files are chosen by wildcard patterns
 * rooted at the app module directory. For each one it looks up a shadowing file in the
 * configuration. A differing copy is an error if the path is out-of-the-box for the configuration
 * module, otherwise a warning. Identical copies are accepted, and a failure on one file is
 * recorded without stopping the loop.
 */
package com.elnovio.tools.locale.module.step.verify;

import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ConfigurationModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;
import com.elnovio.tools.locale.module.util.WildcardResourceFilter;

import gw.fs.IFile;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VerifyWarnShadowedFiles extends AbstractStep {
  private String[] _includeFiles = new String[]{};
  private static final String SHADOW_ERROR = "{0} is shadowed by the file {1}";

  public VerifyWarnShadowedFiles() {
  }

  public VerifyWarnShadowedFiles(String[] include) {

    this();
    _includeFiles = Arrays.copyOf(include, include.length);
  }

  @Override
  public String getName() {
    return "Verify nothing is shadowed by OOTB files in configuration";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    return _result.getSteps();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Result execute() {

    // The app-localized module must be set up in the context before it is read on the next line.
    ModuleInstallerContext.ensureAppLocalizedModule(false);
    // list of files in localized module.
    AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();
    ConfigurationModule configModule = new ConfigurationModule(ModuleInstallerContext.getCustomerModule());
    // Reference modules are set from the localized module's name before the loop, because isOOTB
    // depends on them.
    configModule.autoSetReferenceModules(ModuleInstallerContext.getLocalizedModuleName());

    // With the no-argument constructor the include array is empty.
    WildcardResourceFilter _includeResourceFilter = new WildcardInclusiveResourceFilter(
        _includeFiles, appLocModule.getModuleIDirectory());

    // get list of files in locales module
    List<IFile> includedFilesList = ModuleInstallerUtil.getFileChildren(_includeResourceFilter);

    for (IFile file : includedFilesList) {
      String relativePath = ModuleInstallerUtil
          .generateRelativePath(file, appLocModule.getModuleIDirectory());

      // does the file exist in customer's modules ?
      IFile shadowedFile = ModuleInstallerContext.getMFA().getShadowFileInConfiguration(relativePath);

      // Any exception while comparing one file becomes an error, and the loop moves on to the next
      // file.
      try {
        if (shadowedFile != null) {
          // A byte-for-byte identical shadow is accepted silently.
          if (!(FileUtils.contentEquals(file.toJavaFile(), shadowedFile.toJavaFile()))) {
            // ship files must exactly be the same as files they are shadowing.
            if (configModule.isOOTB(relativePath)) {
              _result.addError(shadowedFile,
                  "The file should be overwritten by the files in language pack");
            } else {
              // Other paths only warn, naming both the pack file and the configuration file.
              _result.addWarning(MessageFormat
                  .format(SHADOW_ERROR, file.getPath().getPathString(), shadowedFile.getPath().getPathString()), shadowedFile);
            }
          }
        }
      } catch (Exception e) {
        _result.addError(e.getMessage(), e);
      }
    }

    // Zips are closed only after the loop, since isOOTB is called inside it.
    configModule.closeAllZips();
    return _result;
  }
}
