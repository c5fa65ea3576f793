/*
 * Copies each file out of the archived configuration zip back over the matching file under the
 * root directory. The zip is opened as a directory, and each entry is mapped to a root-relative
 * path. Only files that already exist under the root are restored, and entries with no counterpart
 * are reported as errors. A close of the zip is attempted at the end whether restoration succeeded
 * or not.
 */
package com.elnovio.tools.locale.module.step.revert;

import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.change.ChangeStep;
import com.elnovio.tools.locale.module.change.Result;
import com.elnovio.tools.locale.module.step.ArchiveStepBase;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.jar.JarFileDirectoryImpl;

import java.text.MessageFormat;
import java.util.List;

public class RestoreArchivedConfigFiles
  extends ArchiveStepBase
{
  /**
   * These fields are reassigned on every execute call and are used only within it.
   */
  private JarFileDirectoryImpl _archiveDirectory;
  private IDirectory _rootDirectory;
  private String _archiveName;

  private static final String FILE_NOT_FOUND = "{0} could not be restored because it could not be found in the root path.";


  @Override
  public String getName()
  {
    return "Restore Archived Configuration Files";
  }

  @Override
  public List<ChangeStep> generateChangeList()
  {
    return _result.getSteps();
  }

  @Override
  public Result execute()
  {
    _rootDirectory = ModuleInstallerContext.getRootDirectory();
    _archiveDirectory = new JarFileDirectoryImpl( ModuleInstallerContext.getArchivedConfigZipFile().toJavaFile() );

    if( _archiveDirectory.exists() )
    {
      List<IFile> files = ModuleInstallerUtil.getFileChildren( _archiveDirectory );

      for( IFile file : files )
      {
        // Removing the archive's own path prefix leaves the entry's path inside the zip; for
        // example, archive path /x/a.zip and entry /x/a.zip/config/foo.xml give /config/foo.xml,
        // which is then resolved against the root directory.
        String relativePath = file.getPath().getPathString().replace( _archiveDirectory.getPath().getPathString(), "" );
        IFile configFile = _rootDirectory.file( relativePath );

        try
        {
          // Only existing files are overwritten; a missing target is reported by name and the loop
          // continues.
          if( configFile.exists() )
          {
            copyFromArchive( file, configFile );
            _result.addStep( ChangeStep.restore( file, configFile ) );
          }
          else
          {
            _result.addError( MessageFormat.format( FILE_NOT_FOUND, configFile.getName() ) );
          }
        }
        catch( Exception e )
        {
          _result.addError( file, e.getMessage(), e );
        }
      }
    }
    else
    {
      _result.addError( _archiveDirectory, "The archived module directory zip file doesn't exist" );
    }

    try
    {
      // Any exception from closing is swallowed, so it cannot replace or add to the result.
      _archiveDirectory.getJarFile().close();
    } catch (Exception e) {}

    return _result;
  }
}
