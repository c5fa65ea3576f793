/*
 * Pairs a configuration resource key with an optional file filter saying which files under it get
 * formatted. Directory-style keys take file extensions, which become a filter. That filter accepts
 * directories and any file whose name ends with one of the extensions. Single- and multi-file keys
 * carry a null filter.
 */
package com.elnovio.tools.resources;

import com.google.common.collect.ImmutableList;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Represents a directory of files that should be formatted during the reformat phase.
 */
public class ResourceSpec {
  
  private final ConfigResourceKey _resourceKey;
  private final FileFilter _fileFilter;
  
  public ResourceSpec( MultiDirKey resourceKey, String... fileExtensions ) {
    // The cast sends the call to the private extension constructor; without it, the call would
    // resolve back to this same constructor.
    this( (ConfigResourceKey) resourceKey, fileExtensions );
  }
  
  public ResourceSpec( VDirKey resourceKey, String... fileExtensions ) {
    this( (ConfigResourceKey) resourceKey, fileExtensions );
  }
  
  public ResourceSpec( SingleDirKey resourceKey, String... fileExtensions ) {
    this( (ConfigResourceKey) resourceKey, fileExtensions );
  }
  
  public ResourceSpec( MultiFileKey resourceKey ) {
    // The cast picks the public filter constructor over the private overloads that a bare null
    // would also match.
    this( resourceKey, (FileFilter) null );
  }
  
  public ResourceSpec( SingleFileKey resourceKey ) {
    this( resourceKey, (FileFilter) null );
  }
  
  public ResourceSpec( ConfigResourceKey resourceKey, FileFilter fileFilter ) {
    _resourceKey = resourceKey;
    _fileFilter = fileFilter;
  }

  private ResourceSpec( ConfigResourceKey resourceKey, String... fileExtensions ) {
    // Copying fixes the extensions, so later changes to the caller's array do not reach the
    // filter; Guava's copyOf throws on null elements.
    this( resourceKey, ImmutableList.copyOf( fileExtensions ) );
  }
  
  private ResourceSpec( ConfigResourceKey resourceKey, final List<String> fileExtensions ) {
    this( resourceKey, new FileFilter()
    {
      @Override
      public boolean accept( File pathname ) {
        // Directories pass whatever the extensions are; with an empty extension list, only
        // directories are accepted.
        if( pathname.isDirectory() ) {
          return true;
        }
        String fileName = pathname.getName();
        for( String fileExtension : fileExtensions ) {
          // Plain case-sensitive suffix test, so "xml" matches both "a.xml" and "axml".
          if( fileName.endsWith( fileExtension ) ) {
            return true;
          }
        }
        return false;
      }
    });
  }

  public ConfigResourceKey getResourceKey() {
    return _resourceKey;
  }

  public FileFilter getFileFilter() {
    return _fileFilter;
  }
}
