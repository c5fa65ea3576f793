/*
 * Checks that the application already holds the localized module and that the module counts as
 * installed. It records an error when the module is missing, when its metadata.xml is absent, or
 * when the metadata marks it NOT_INSTALLED. It only reads state and adds errors, and
 * generateChangeList returns whatever steps _result holds.
 */
package com.elnovio.tools.locale.module.step.preinstall;

import com.elnovio.tools.locale.module.AppLocalizedModule;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.node.MetadataNode;
import com.elnovio.tools.locale.module.step.upgrade.UpgradeBaseStep;

import java.util.List;

public class ValidateModuleAlreadyInstalled
    extends UpgradeBaseStep
{

  @Override
  public String getName(){
    return "Validate Module Already Installed";
  }

  @Override
  public List<ChangeStep> generateChangeList(){
    return _result.getSteps();
  }

  @Override
  public Result execute(){

    if(ModuleInstallerContext.getAppLocalizedModule()==null){
      _result.addError("The localized module cannot be found");
    }else{
      AppLocalizedModule appLocModule = ModuleInstallerContext.getAppLocalizedModule();
      if(appLocModule.metadataExists()){
        MetadataNode.InstallStatus installStatus = ModuleInstallerContext.getAppLocalizedModule().getInstallStatus();
        // Only NOT_INSTALLED fails; any other status passes this check.
        if(installStatus==MetadataNode.InstallStatus.NOT_INSTALLED){
          _result.addError("The localized module exists but is marked as not installed");
        }
      }else {
        // The error is tied to the metadata file, so the report names the file that is missing.
        _result.addError(appLocModule.getMetadataXml(), "The metadata.xml does not exist in application's localized module.");
      }
    }
    return _result;
  }

}
