/*
 * Decides whether a resource's full path string matches Apache-style wildcard patterns: it must
 * match at least one include pattern and none of the exclude patterns. Every constructor funnels
 * into the four-argument one, which turns null pattern arrays into empty ones and, when a root
 * directory is given, prefixes each pattern with that root's path. accept then tests paths against
 * these stored patterns with the chosen case sensitivity.
 */
package com.elnovio.tools.locale.module.util;

import gw.fs.IDirectory;
import gw.fs.IResource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * IResourceFilter to filter files based on inclusive and  exclusive wildcards (apache style)
 */
public class WildcardResourceFilter implements IResourceFilter {

  /**
   * Patterns are stored already prefixed with the root path when one was given, so they compare
   * against full path strings.
   */
  protected String[] _include;
  protected String[] _exclude;
  protected IOCase _caseSensitivity;
  protected IDirectory _rootIDir;

  /**
   * Creates a wildcard filter to filter all files
   */
  public WildcardResourceFilter () {
    // Both pattern lists end up empty, so accept returns false for every resource.
    this ( null, null, IOCase.INSENSITIVE, null );
  }

  public WildcardResourceFilter ( String[] includeWildcards, String[] excludeWildcards ) {
    this ( includeWildcards, excludeWildcards, IOCase.INSENSITIVE, null );
  }

  public WildcardResourceFilter ( String[] includeWildcards, String[] excludeWildcards, IOCase sensitive ) {
    this ( includeWildcards, excludeWildcards, sensitive, null );
  }

  public WildcardResourceFilter ( String[] includeWildcards, String[] excludeWildcards, IDirectory rootIDir ) {
    this ( includeWildcards, excludeWildcards, IOCase.INSENSITIVE, rootIDir );
  }

  public WildcardResourceFilter ( String[] includeWildcards, String[] excludeWildcards, IOCase sensitive, IDirectory rootIDir ) {
    if ( includeWildcards == null ) {
      this._include = new String[0];
    } else  {
      this._include= getAbsolutePaths ( includeWildcards, rootIDir );
    }
    if ( excludeWildcards == null ) {
      this._exclude = new String[0];
    } else {
      this._exclude = getAbsolutePaths ( excludeWildcards, rootIDir );
    }
    _caseSensitivity = sensitive;
    _rootIDir = rootIDir;
  }

  public boolean accept( IResource file ) {
    String name = file.getPath().getPathString();
    for ( String wildcard : _include ) {
      // Excludes are only checked once some include matches, and which include matched does not
      // change the outcome.
      if ( FilenameUtils.wildcardMatch( name, wildcard, _caseSensitivity ) ) {
        for ( String excludeWildcard : _exclude ) {
          if ( FilenameUtils.wildcardMatch( name, excludeWildcard, _caseSensitivity ) ) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  protected static String[] getAbsolutePaths ( String[] rawPaths, IDirectory rootIDir ) {
    if ( rootIDir == null ) {
      return rawPaths;
    }
    String[] absolutePath = new String[rawPaths.length];
    for ( int i = 0; i < rawPaths.length; i++ ) {
      String s = rawPaths[i];
      absolutePath[i] = rootIDir.getPath().getPathString()+s;
    }
    return absolutePath;
  }

  public IDirectory getRootIDir () {
    return _rootIDir;
  }

}
