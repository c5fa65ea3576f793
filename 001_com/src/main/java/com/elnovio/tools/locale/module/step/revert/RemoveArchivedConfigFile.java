/*
 * Deletes the archived configuration zip during revert, if it is present. The deletion is recorded
 * as a delete step, or a failure as an error on the file. A missing archive is not an error and
 * leaves the result unchanged.
 */
package com.elnovio.tools.locale.module.step.revert;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.ArchiveStepBase;

import gw.fs.IFile;

import java.nio.file.Files;
import java.util.List;

public class RemoveArchivedConfigFile
  extends ArchiveStepBase
{
  @Override
  public String getName()
  {
    return "Removed Archived Configuration Files";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    IFile archiveFile = ModuleInstallerContext.getArchivedConfigZipFile();
    if( archiveFile.exists() )
    {
      try
      {
        // Files.delete throws when the file cannot be removed, so the delete step is recorded only
        // after an actual deletion.
        Files.delete( archiveFile.toJavaFile().toPath() );
        _result.addStep( ChangeStep.delete( archiveFile ) );
      }
      catch( Exception e )
      {
        _result.addError( archiveFile, e.getMessage(), e );
      }
    }

    return _result;
  }
}
