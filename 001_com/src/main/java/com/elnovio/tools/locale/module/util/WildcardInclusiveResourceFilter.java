package com.elnovio.tools.locale.module.util;

import gw.fs.IDirectory;
import gw.fs.IResource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * IResource filter with only inclusive filter wildcards
 */
public class WildcardInclusiveResourceFilter extends WildcardResourceFilter {

  /**
   * With no patterns the include list is empty, so this filter never accepts anything.
   */
  public WildcardInclusiveResourceFilter () {
    super();
  }

  public WildcardInclusiveResourceFilter ( String[] includeWildcards ) {
    super( includeWildcards,  null );
  }

  public WildcardInclusiveResourceFilter ( String[] includeWildcards, IOCase sensitive ) {
    super( includeWildcards, null, sensitive, null );
  }

  public WildcardInclusiveResourceFilter ( String[] includeWildcards, IOCase sensitive, IDirectory rootIDir ) {
    super( includeWildcards, null, sensitive, rootIDir );
  }

  public WildcardInclusiveResourceFilter ( String[] includeWildcards, IDirectory rootIDir ) {
    super( includeWildcards, null, rootIDir );
  }

  /**
   * Accept files that match the inclusive filters
   *
   * @param file IResource to check
   * @return true if file is accepted, false otherwise
   */
  public boolean accept( IResource file ) {
    // Matching uses the full path string. Patterns built with a root directory were already
    // prefixed with the root's path, so they line up with it.
    String name = file.getPath().getPathString();
    // Only include patterns are checked here. The first one that matches accepts the file.
    for ( String wildcard : _include ) {
      if ( FilenameUtils.wildcardMatch( name, wildcard, _caseSensitivity ) ) {
        return true;
      }
    }
    return false;
  }

}
