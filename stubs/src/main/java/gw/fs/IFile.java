// Stands in for the platform's file abstraction: a file of this machine's file system, which need
// not exist yet.
package gw.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFile extends IResource {
  InputStream openInputStream() throws IOException;

  /** Replaces the file's content. */
  OutputStream openOutputStream() throws IOException;

  /** Its name without the extension (the text from its last dot). */
  default String getBaseName() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? getName() : getName().substring(0, dot);
  }

  /** Creates the file, empty, with its folders; returns whether it was made. */
  boolean create();

  /** Deletes the file; returns whether it was deleted. */
  boolean delete();

  /** Whether the file is an entry of a jar or zip file. */
  boolean isInJar();
}
