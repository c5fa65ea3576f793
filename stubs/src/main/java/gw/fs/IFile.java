// Stands in for the platform's file abstraction: a file of this machine's file system.
package gw.fs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface IFile {
  File toJavaFile();

  /** Replaces the file's content. */
  default OutputStream openOutputStream() throws IOException {
    return new FileOutputStream(toJavaFile());
  }
}
