// Stands in for the platform's file abstraction: a file or folder by its path.
package gw.fs;

import java.io.File;

public interface IResource {
  boolean exists();

  ResourcePath getPath();

  File toJavaFile();

  /** The last name of the path. */
  String getName();

  /** The folder that holds this one. */
  IDirectory getParent();

  /** Whether this lies below the folder, at any depth. */
  boolean isDescendantOf(IDirectory dir);
}
