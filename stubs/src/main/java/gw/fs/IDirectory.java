// Stands in for the platform's file abstraction: a folder of this machine's file system, which need
// not exist yet.
package gw.fs;

import java.util.List;

public interface IDirectory extends IResource {
  /** The folder at that relative path below this one. */
  IDirectory dir(String relativePath);

  /** The file at that relative path below this one. */
  IFile file(String relativePath);

  /** The folders in this one, sorted by name. */
  List<? extends IDirectory> listDirs();

  /** The files in this folder, sorted by name. */
  List<? extends IFile> listFiles();

  /** Forgets what was listed, so the next listing sees the folder as it is now. */
  void clearCaches();

  /** The path of a resource below this folder, relative to it, with '/' between its names. */
  String relativePath(IResource resource);

  /** Creates the folder with its parents; returns whether it was made. */
  boolean create();

  /** Creates the folder, whose parent must exist; returns whether it was made (a jar's never is). */
  default boolean mkdir() {
    return isJavaFile() && toJavaFile().mkdir();
  }

  /** Whether the folder is one of this machine's file system (toJavaFile names it). */
  boolean isJavaFile();
}
