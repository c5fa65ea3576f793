// Stands in for the platform's file abstraction: a file or folder by its path.
package gw.fs;

import java.io.File;

public interface IResource {
  boolean exists();

  ResourcePath getPath();

  File toJavaFile();
}
