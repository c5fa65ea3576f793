/*
 * Reverts the installed module directory. When the archived module zip exists, it deletes the
 * current directory, extracts the zip in its place and records a restore step. Otherwise it
 * deletes the installed directory if present and records a delete step. Failures are recorded as
 * errors on the zip or on the directory.
 */
package com.elnovio.tools.locale.module.step.revert;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.ArchiveStepBase;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;

import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * This step is responsible restoring the archived Module (if it exists). If the archive does not exist,
 * the installed module folder is deleted
 */
public class RestoreArchivedModule
  extends ArchiveStepBase
{
  @Override
  public String getName()
  {
    return "Restore Archived Module";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    IDirectory currentModule = ModuleInstallerContext.getInstalledModuleDirectory();
    IFile zippedModule = ModuleInstallerContext.getArchivedModuleZipFile();

    if( zippedModule.exists() )
    {
      try
      {
        // Deleting first means files added after archiving do not survive the extraction; an
        // exception from either call skips the restore step and records only the error.
        FileUtils.deleteDirectory( currentModule.toJavaFile() );
        extractFolder( zippedModule, currentModule );
        _result.addStep( ChangeStep.restore( zippedModule, currentModule ) );
      }
      catch( Exception e )
      {
        _result.addError( zippedModule, e.getMessage(), e );
      }
    }
    else
    {
      // Without an archive, the installed directory is removed rather than restored.
      if( currentModule.exists() )
      {
        try
        {
          ModuleInstallerUtil.deleteDirectory( currentModule );
          _result.addStep( ChangeStep.delete( currentModule ) );
        }
        catch( Exception e )
        {
          _result.addError( currentModule, e.getMessage(), e );
        }
      }
    }

    return _result;
  }
}
