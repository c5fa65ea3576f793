// Stands in for the platform's file abstraction helper: gw.fs files and folders over this
// machine's java.io files.
package com.elnovio.commons.file;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IResourceUtil {
  private IResourceUtil() {
  }

  public static IDirectory toIDirectory(File dir) {
    return new JavaDirectory(dir);
  }

  private abstract static class JavaResource {
    final File _file;

    JavaResource(File file) {
      _file = file;
    }

    public boolean exists() {
      return _file.exists();
    }

    public ResourcePath getPath() {
      return new ResourcePath(_file);
    }

    public File toJavaFile() {
      return _file;
    }

    @Override
    public String toString() {
      return _file.getPath();
    }
  }

  private static final class JavaDirectory extends JavaResource implements IDirectory {
    JavaDirectory(File dir) {
      super(dir);
    }

    public IDirectory dir(String relativePath) {
      return new JavaDirectory(new File(_file, relativePath));
    }

    public IFile file(String relativePath) {
      return new JavaFile(new File(_file, relativePath));
    }
  }

  private static final class JavaFile extends JavaResource implements IFile {
    JavaFile(File file) {
      super(file);
    }

    public InputStream openInputStream() throws IOException {
      return new FileInputStream(_file);
    }

    public OutputStream openOutputStream() throws IOException {
      return new FileOutputStream(_file);
    }

    public boolean create() {
      try {
        _file.getParentFile().mkdirs();
        return _file.createNewFile();
      } catch (IOException e) {
        throw new IllegalStateException("Could not create " + _file, e);
      }
    }
  }
}
