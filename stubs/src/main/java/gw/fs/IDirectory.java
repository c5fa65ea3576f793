// Stands in for the platform's file abstraction: a folder, which may not exist yet.
package gw.fs;

public interface IDirectory extends IResource {
  /** The folder of that name in this one. */
  IDirectory dir(String relativePath);

  /** The file of that name in this folder. */
  IFile file(String relativePath);
}
