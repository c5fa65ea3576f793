// Stands in for the platform's directory abstraction: a folder of this machine's file system, which
// need not exist.
package gw.fs;

import java.io.File;

public interface IDirectory {
  /** The folder at that relative path below this one. */
  IDirectory dir(String relativePath);

  /** The file at that relative path below this one. */
  IFile file(String relativePath);

  ResourcePath getPath();

  File toJavaFile();
}
