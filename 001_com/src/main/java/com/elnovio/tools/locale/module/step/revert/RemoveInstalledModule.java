/*
 * Deletes the installed module's directory, found by the localized module name under the module
 * root. It records the deletion as a step, or a failure as an error on the directory. If the
 * directory does not exist, nothing is recorded.
 */
package com.elnovio.tools.locale.module.step.revert;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;

import java.util.List;

/**
 * This step removes the installed module.
 */
public class RemoveInstalledModule
  extends AbstractStep
{
  @Override
  public String getName()
  {
    return "Remove Installed Module";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    String name = ModuleInstallerContext.getLocalizedModuleName();
    IDirectory moduleDir = ModuleInstallerContext.getModuleRoot().dir( name );

    if( moduleDir.exists() )
    {
      try
      {
        ModuleInstallerUtil.deleteDirectory( moduleDir );
        // Recorded only after deleteDirectory returns without throwing.
        _result.addStep( ChangeStep.delete( moduleDir ) );
      }
      catch( Exception e )
      {
        _result.addError( moduleDir, e.getMessage(), e );
      }
    }

    return _result;
  }
}
