/*
 * Gives archive-handling steps two stream helpers: one appends a file to an open zip under a
 * chosen relative entry name, the other copies one file's bytes to another.
 */
package com.elnovio.tools.locale.module.step;

import gw.fs.IFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.h2.util.IOUtils;

public abstract class ArchiveStepBase extends AbstractStep {
  /**
   * Streams the file in 1 KB chunks until read returns -1; the caller owns zos and must finish and
   * close it after the last entry.
   */
  protected void addToZipFile( File file, ZipOutputStream zos, String relpath )
    throws FileNotFoundException, IOException
  {
    try( FileInputStream fis = new FileInputStream(file) ) {
      ZipEntry zipEntry = new ZipEntry(relpath);
      zos.putNextEntry(zipEntry);

      byte[] bytes = new byte[1024];
      int length;
      while((length = fis.read(bytes)) >= 0) {
        zos.write(bytes, 0, length);
      }

      zos.closeEntry();
    }
  }

  protected void copyFromArchive(IFile from, IFile to) throws Exception {
    try (InputStream in = from.openInputStream();
      OutputStream out = to.openOutputStream()) {
      IOUtils.copy(in, out);
      in.close();
      out.close();
    }
  }
}
