// Stands in for the platform's file abstraction: a file or folder by its path.
package gw.fs;

import java.io.File;

public interface IResource {
  boolean exists();

  ResourcePath getPath();

  File toJavaFile();

  /** The last name of its path. */
  String getName();

  /** The folder it is in, or null at the root. */
  IDirectory getParent();

  /** Whether this lies below the folder, at any depth. */
  boolean isDescendantOf(IDirectory dir);
}
