/*
 * Default filter for IDirectoryChecksum: it rejects every file named exactly checksum.fp at any
 * depth and accepts all directories. Its directory reject set starts empty and is never filled by
 * this code. A resource that is neither a file nor a directory is rejected.
 */
package com.elnovio.tools.locale.module.util;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;

import java.util.HashSet;
import java.util.Set;

public class StandardResourceFilter implements IResourceFilter {
  private Set<String> rejectFiles;
  private Set<String> rejectDirectories;
  private static final String CHECKSUM_FILE = "checksum.fp";

  public StandardResourceFilter() {
    rejectFiles = new HashSet<>();
    // Exclude checksum.fp when running fingerprinting.
    rejectFiles.add(CHECKSUM_FILE);
    rejectDirectories = new HashSet<>();
  }

  @Override
  public boolean accept(IResource resource) {
    if (resource instanceof IFile) {
      // Matches by bare name, so "sub/checksum.fp" is rejected as well as the root copy.
      return !rejectFiles.contains(resource.getName());
    } else if (resource instanceof IDirectory) {
      return !rejectDirectories.contains(resource.getName());
    } else {
      return false;
    }
  }

  @Override
  public IDirectory getRootIDir() {
    // Has no root, so it cannot supply the starting directory for a walk.
    return null;
  }
}
