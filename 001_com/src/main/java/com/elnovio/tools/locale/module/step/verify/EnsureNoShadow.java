/*
 * Verification step that reports files in the localized module which a file in the customer's
 * configuration module would shadow. It lists the module's files through a wildcard filter built
 * from the exclude patterns. It turns each file into a path relative to the module's inner
 * directory and asks the config access whether a config file exists at that path. An error is
 * added for each such file found inside the customer module. The check produces errors only and no
 * change steps.
 */
package com.elnovio.tools.locale.module.step.verify;

import com.elnovio.commons.config.APIConfigFileAccess;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.locale.module.LocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.IResourceFilter;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;
import com.elnovio.tools.locale.module.util.WildcardExclusiveResourceFilter;

import gw.fs.IFile;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class EnsureNoShadow extends AbstractStep {
  private String[] _excludes = new String[]{};
  private IResourceFilter _resourceFilter;
  private IConfigFileAccess _cfa = ConfigFileAccess.INSTANCE.get();

  private static final String SHADOW_ERROR = "{0} is shadowed by the file {1}";

  public EnsureNoShadow() {
  }

  public EnsureNoShadow(String[] excludes) {

    this();
    // The patterns are copied so that later changes to the caller's array do not alter this step.
    _excludes = Arrays.copyOf(excludes, excludes.length);
    _resourceFilter = new WildcardExclusiveResourceFilter(excludes);

  }


  @Override
  public String getName() {
    return "Ensure No Files Shadowed";
  }

  @Override
  public List<ChangeStep> generateChangeList() {
    // Returns whatever steps the shared result holds; execute adds only errors.
    return _result.getSteps();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Result execute() {

    // list of files in localized module.
    LocalizedModule module = ModuleInstallerContext.getLocalizedModule();

    // get list of files in locales module
    List<IFile> fileList = ModuleInstallerUtil.getFileChildren(module.getModuleIDirectory(), _resourceFilter);

    // get the name of the configuration module. we may be running the check before customization
    // and hence there may not be any module name at present.
    String _customerModuleName = ConfigFileAccess.util.getCustomerModule();

    for (IFile file : fileList) {
      // The path is taken relative to the directory named after the module inside the module
      // directory, so it matches how config files are looked up.
      String relativePath =
          ModuleInstallerUtil.generateRelativePath(file, module.getModuleIDirectory().dir(module.getName()));

      // does the file exist in customer's modules ?
      File configFile = APIConfigFileAccess.INSTANCE.getConfigFile(relativePath);

      // With no customer module name yet, the check is skipped for every file and no error is
      // reported.
      if (configFile != null && configFile.exists() && _customerModuleName != null) {
        if (ConfigFileAccess.util.isFileInModule(configFile, _customerModuleName)) {
          // For example, this yields "<locale file path> is shadowed by the file <config file
          // path>".
          _result.addError(MessageFormat.format(SHADOW_ERROR, file.getPath().getPathString(), configFile.getPath()));
        }
      }

    }

    return _result;
  }
}
