// Stands in for the platform's file abstraction: a file that may not exist yet.
package gw.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFile extends IResource {
  InputStream openInputStream() throws IOException;

  /** Replaces the file's content. */
  OutputStream openOutputStream() throws IOException;

  /** Creates the file, empty, with its folders; returns whether it was made. */
  boolean create();
}
