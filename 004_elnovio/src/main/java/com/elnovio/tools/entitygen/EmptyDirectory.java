/*
 * Stands for a directory with nothing in it: it reports that it exists, visits no files, returns
 * null for every file and itself for every subdirectory, so nested lookups stay empty. One shared
 * INSTANCE exists.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.file.Directory;

import java.io.File;

public class EmptyDirectory implements Directory {

  public static final EmptyDirectory INSTANCE = new EmptyDirectory();

  private EmptyDirectory() {
  }

  public void eachFile( FileBlock block ) {
  }

  public void eachFileInTree( FileBlock block ) {
  }

  public boolean exists() {
    return true;
  }

  public Directory getDir( String dirName ) {
    return this;
  }

  public File getFile( String fileName ) {
    return null;
  }

  public String getName() {
    return "empty";
  }

}
