/*
 * Writes generated content from a FileBuffer into the source tree and deletes source files,
 * printing each change to standard output.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;

import java.io.File;
import java.io.IOException;

public class GitVCSHelper implements VCSHelper {

  public void checkInSourceFile(File srcFile, FileBuffer tempFile, boolean overwrite) throws IOException {
    if (srcFile.exists()) {
      // modify
      if (overwrite && tempFile.differsFrom(srcFile)) {
        tempFile.copyTo(srcFile);
        System.out.println(" - modified " + srcFile.getAbsolutePath());
      }
    } else {
      // add
      File srcFileDir = srcFile.getParentFile();
      // Missing parent directories are created first; a failed mkdirs raises RuntimeException.
      if (!srcFileDir.exists()) {
        if (!srcFileDir.mkdirs()) {
          throw new RuntimeException(String.format("Unable to create directories for source file '%s'", srcFile.getAbsolutePath()));
        }
      }
      tempFile.copyTo(srcFile);
      System.out.println(" - added " + srcFile.getAbsolutePath());
    }
  }


  public void removeSourceFile(File srcFile) throws IOException {
    // remove
    if (srcFile.exists()) {
      if (!srcFile.delete()) {
        throw new RuntimeException(String.format("Unable to delete file '%s'", srcFile.getAbsolutePath()));
      }
      System.out.println(" - deleted " + srcFile.getAbsolutePath());
    }
  }
}
