/*
 * Holds the shared state for mapping source paths to registry entries: the source, config and
 * deploy names, the flag markers that Registry later turns into booleans, and compiled include and
 * exclude patterns. Subclasses implement updateRegistry and call listFiles to choose files.
 * Patterns are adapted to the platform separator when they are compiled, and they are matched
 * against paths with a given prefix removed.
 */
package com.elnovio.tools.registry;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public abstract class Mapper
        implements RegistryConstants
{
  protected String _source;
  protected String _config;
  protected String _deploy;
  protected AffectsDB _db;
  protected Ignore _ignore;
  protected Configurable _configurable;
  protected Preserve _preserve;
  protected Optional _optional;
  protected boolean _subdir;
  private Pattern[] _patternsInclude;
  private Pattern[] _patternsExclude;

  public Mapper( String source, String config, String deploy,
                 String[] patternsInclude, String[] patternsExclude,
                 AffectsDB db, Ignore ignore, Configurable configurable, Preserve preserve,
                 Optional optional, boolean subdir )
  {
    _source = source;
    _config = config;
    _deploy = deploy;
    _db = db;
    _ignore = ignore;
    _configurable = configurable;
    _preserve = preserve;
    _optional = optional;
    _subdir = subdir;
    // Patterns are compiled once here. On a backslash platform each '/' is rewritten first, so
    // patterns can always be written with forward slashes.
    _patternsInclude = new Pattern[patternsInclude.length];
    for( int i = 0; i < patternsInclude.length; i++ ) {
      _patternsInclude[i] = Pattern.compile( convertToWin32IfNeeded( patternsInclude[i] ) );
    }
    _patternsExclude = new Pattern[patternsExclude.length];
    for( int i = 0; i < patternsExclude.length; i++ ) {
      _patternsExclude[i] = Pattern.compile( convertToWin32IfNeeded( patternsExclude[i] ) );
    }
  }

  public String getSource()
  {
    return _source;
  }

  public String getConfig()
  {
    return _config;
  }

  public String getDeploy()
  {
    return _deploy;
  }

  public boolean isConfigurable()
  {
    // Markers are compared by identity with the shared constant, so only CONFIGURABLE itself
    // counts as true.
    return _configurable == CONFIGURABLE;
  }

  public boolean isSubdir()
  {
    return _subdir;
  }

  public Pattern[] getPatternsInclude()
  {
    return _patternsInclude;
  }

  public void setPatternsInclude( Pattern[] patternsInclude )
  {
    _patternsInclude = patternsInclude;
  }

  public Pattern[] getPatternsExclude()
  {
    return _patternsExclude;
  }

  public void setPatternsExclude( Pattern[] patternsExclude )
  {
    _patternsExclude = patternsExclude;
  }

  public File[] listFiles( String relativePath, File dir )
  {
    return listFiles( relativePath, dir, false );
  }

  /**
   * With ignoreExcludes true, only the include patterns are applied.
   */
  public File[] listFiles( final String relativePath, File dir, final boolean ignoreExcludes )
  {
    FileFilter filter = new FileFilter() {
      public boolean accept( File pathname )
      {
        // Directories skip pattern matching entirely and pass only when subdir is set.
        if( pathname.isDirectory() ) {
          return _subdir;
        }
        // relativePath must be a prefix of the absolute path. For example, relativePath
        // "/home/dev" and file "/home/dev/conf/a.xml" give "/conf/a.xml", and because matches() is
        // used, that whole string must match a pattern.
        String relativeName = pathname.getAbsolutePath().substring( relativePath.length() );
        boolean include = false;
        // A file needs at least one matching include pattern, so an empty include array accepts no
        // files.
        for( int i = 0; i < _patternsInclude.length; i++ ) {
          if( _patternsInclude[i].matcher( relativeName ).matches() ) {
            include = true;
            break;
          }
        }
        if( !include ) {
          return false;
        }
        // Any matching exclude pattern rejects a file that the include patterns accepted.
        if( !ignoreExcludes ) {
          for( int i = 0; i < _patternsExclude.length; i++ ) {
            if( _patternsExclude[i].matcher( relativeName ).matches() ) {
              return false;
            }
          }
        }
        return true;
      }
    };
    // listFiles returns null when dir is not a directory or cannot be read.
    return dir.listFiles( filter );
  }

  public abstract int updateRegistry( Registry registry, String devhome, int release )
          throws IOException;

  private String convertToWin32IfNeeded( String path )
  {
    if( File.separatorChar == '/' ) {
      return path;
    }

    // convert each '/' to a regex-escaped backslash
    int pos;
    while( path.indexOf( '/' ) != -1 ) {
      pos = path.indexOf( '/' );
      path = path.substring( 0, pos ) + "\\\\" + path.substring( pos + 1 );
    }
    return path;
  }

  public void debug( String message )
  {
    Registry.debug( message );
  }
}
