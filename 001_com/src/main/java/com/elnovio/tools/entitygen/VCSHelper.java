/*
 * Writes generated source into the tree or removes it; overwrite controls whether an existing file
 * may be replaced.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;

import java.io.File;
import java.io.IOException;

public interface VCSHelper {
  void checkInSourceFile(File srcFile, FileBuffer tempFile, boolean overwrite) throws IOException;
  void removeSourceFile(File srcFile) throws IOException;
}
