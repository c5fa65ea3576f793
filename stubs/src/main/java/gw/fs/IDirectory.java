// Stands in for the platform's file abstraction: a folder of this machine's file system, which need
// not exist yet.
package gw.fs;

public interface IDirectory extends IResource {
  /** The folder at that relative path below this one. */
  IDirectory dir(String relativePath);

  /** The file at that relative path below this one. */
  IFile file(String relativePath);
}
