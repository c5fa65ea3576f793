/*
 * Maps a source directory tree onto registry entries, one per accepted file. updateRegistry
 * resolves the source against devhome and hands off to updateFilesInDir. That method lists the
 * directory through Mapper's filters, recurses into accepted subdirectories and calls
 * Registry.updateFile for each file, summing the counts it returns.
 */
package com.elnovio.tools.registry;

import java.io.File;
import java.io.IOException;

public class DirectoryMapper
        extends Mapper
{
  public DirectoryMapper( String source, String config, String deploy,
                          String[] patternsInclude, String[] patternsExclude,
                          AffectsDB db, Ignore ignore, Configurable configurable, Preserve preserve,
          Optional optional, boolean subdir )
  {
    super( source, config, deploy, patternsInclude, patternsExclude, db, ignore, configurable, preserve, optional, subdir );
  }

  public int updateRegistry( Registry registry, String devhome, int release )
          throws IOException
  {
    // With no source there is nothing to scan, so zero entries are updated.
    if( _source == null ) {
      return 0;
    }
    return updateFilesInDir( registry, devhome, release, new File( devhome + _source ), _config, _deploy );
  }

  private int updateFilesInDir( Registry registry, String devhome, int release, File dir,
                                String config, String deploy )
          throws IOException
  {
    int count = 0;
    // devhome is the prefix stripped before matching, so the patterns see paths relative to it.
    File[] files = listFiles( devhome, dir );
    if( files == null || files.length == 0 ) {
      debug( "EMPTY DIR: " + dir.getPath() );
    } else {
      for( int i = 0; i < files.length; i++ ) {
        File file = files[i];
        // Config and deploy names grow by one path segment per level: config "/conf" with file
        // "a.xml" gives "/conf/a.xml". A null base stays null at every depth.
        String name = "/" + file.getName();
        String configName = config == null ? null : config + name;
        String deployName = deploy == null ? null : deploy + name;
        // Directories show up here only when the mapper was built with subdir true, because the
        // filter rejects them otherwise.
        if( file.isDirectory() ) {
          count += updateFilesInDir( registry, devhome, release, file, configName, deployName );
        } else {
          count += registry.updateFile( devhome, release, file, configName, deployName, _db, _ignore, _configurable, _preserve, _optional );
        }
      }
    }
    return count;
  }
}
