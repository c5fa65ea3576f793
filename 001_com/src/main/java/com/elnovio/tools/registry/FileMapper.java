/*
 * Maps one source file, or no file at all, onto a single registry entry; its filters accept every
 * name, exclude none and never descend into directories.
 */
package com.elnovio.tools.registry;

import java.io.File;
import java.io.IOException;

public class FileMapper
        extends Mapper
{
  public FileMapper( String source, String config, String deploy,
                     AffectsDB db, Ignore ignore, Configurable configurable, Preserve preserve,
          Optional optional )
  {
    super( source, config, deploy, new String[]{".*"}, new String[0], db, ignore, configurable, preserve, optional, false );
  }

  public FileMapper( String config, String deploy )
  {
    // A null source makes updateRegistry pass a null file, which Registry records as a deploy-only
    // entry; every flag marker is set.
    this( null, config, deploy, AFFECTS_DB, IGNORE, CONFIGURABLE, PRESERVE, OPTIONAL );
  }

  public int updateRegistry( Registry registry, String devhome, int release )
          throws IOException
  {
    return registry.updateFile( devhome, release,
            _source == null ? null : new File( devhome + _source ),
            _config, _deploy, _db, _ignore, _configurable, _preserve, _optional );
  }
}
