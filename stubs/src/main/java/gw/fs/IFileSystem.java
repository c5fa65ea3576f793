// Stands in for the platform's file system: this machine's, over java.io.
package gw.fs;

import java.io.File;

public interface IFileSystem {
  IDirectory getIDirectory(File dir);

  /** This machine's file system. */
  IFileSystem LOCAL = dir -> new IDirectory() {
    @Override
    public IDirectory dir(String relativePath) {
      return LOCAL.getIDirectory(new File(dir, relativePath));
    }

    @Override
    public IFile file(String relativePath) {
      File file = new File(dir, relativePath);
      return () -> file;
    }

    @Override
    public ResourcePath getPath() {
      return new ResourcePath(dir);
    }

    @Override
    public File toJavaFile() {
      return dir;
    }
  };
}
