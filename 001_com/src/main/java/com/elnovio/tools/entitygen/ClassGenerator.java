package com.elnovio.tools.entitygen;

import com.elnovio.commons.util.FileBuffer;

import java.io.File;
import java.io.IOException;

/**
 * ClassGenerator is responsible for managing java and gosu file creation, using templates.
 */
public interface ClassGenerator
{

  /**
   * Writes the contents of the temporary buffer to the provided source file path.
   * @param srcFile The file to be checked in
   * @param tempFile The temporary file
   * @param alwaysOverwrite True to always overwrite the file, false if not
   * @throws IOException
   */
  public void checkInSourceFile(final File srcFile, final FileBuffer tempFile, final boolean alwaysOverwrite)
      throws IOException;

  /**
   * Removes a source file.
   * @param srcFile the file to remove
   * @throws IOException
   */
  public void removeSourceFile(final File srcFile) throws IOException;
}
