/*
 * Deletes the re-installer zip when it exists and records a delete step. If the deletion throws,
 * it records an error tied to the file instead. A missing zip adds nothing to the result.
 */
package com.elnovio.tools.locale.module.step.revert;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.ArchiveStepBase;

import gw.fs.IFile;

import java.nio.file.Files;
import java.util.List;

/**
 * Removes the re-installer
 */
public class RemoveReinstaller
  extends ArchiveStepBase
{
  @Override
  public String getName()
  {
    return "Remove Re-Installer";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    IFile reinstallerIZip = ModuleInstallerContext.getReinstallerZipFile();

    if( reinstallerIZip.exists() )
    {
      try
      {
        // deleteIfExists does not throw if the file vanished after the exists check, and the
        // delete step is recorded in either case.
        Files.deleteIfExists( reinstallerIZip.toJavaFile().toPath() );
        _result.addStep( ChangeStep.delete( reinstallerIZip ) );
      }
      catch( Exception e )
      {
        _result.addError( reinstallerIZip, e.getMessage(), e );
      }
    }

    return _result;
  }
}
