/*
 * Filter that rejects a resource when its full path matches any of its exclude wildcards and
 * accepts it otherwise. Each constructor passes null as the first argument to
 * WildcardResourceFilter and forwards the rest. verifyChecksum and refreshChecksum use it to leave
 * the checksum file out of fingerprinting.
 */
package com.elnovio.tools.locale.module.util;

import gw.fs.IDirectory;
import gw.fs.IResource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

public class WildcardExclusiveResourceFilter extends WildcardResourceFilter {

  public WildcardExclusiveResourceFilter() {
    super();
  }

  public WildcardExclusiveResourceFilter(String[] excludeWildcards) {
    super(null, excludeWildcards);
  }

  public WildcardExclusiveResourceFilter(String[] excludeWildcards, IOCase sensitive, IDirectory rootIDir) {
    super(null, excludeWildcards, sensitive, rootIDir);
  }

  public WildcardExclusiveResourceFilter(String[] excludeWildcards, IDirectory rootIDir) {
    super(null, excludeWildcards, rootIDir);
  }

  public WildcardExclusiveResourceFilter(String[] excludeWildcards, IOCase sensitive) {
    super(null, excludeWildcards, sensitive);
  }

  @Override
  public boolean accept(IResource file) {
    // The full path is matched, not the name; "*checksum.fp" rejects "/a/mod/checksum.fp" and also
    // "/a/mod/oldchecksum.fp".
    String name = file.getPath().getPathString();
    for (String wildcard : _exclude) {
      // The first matching pattern decides, using the inherited case-sensitivity setting; when no
      // pattern matches, the resource is accepted.
      if (FilenameUtils.wildcardMatch(name, wildcard, _caseSensitivity)) {
        return false;
      }
    }
    return true;
  }

}
