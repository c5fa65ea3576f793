// Stands in for the platform's file abstraction helper: gw.fs files and folders over this
// machine's java.io files.
package com.elnovio.commons.file;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.fs.ResourcePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IResourceUtil {
  private IResourceUtil() {
  }

  public static IDirectory toIDirectory(File dir) {
    return new JavaDirectory(dir);
  }

  public static IFile toIFile(File file) {
    return new JavaFile(file);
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

    public String getName() {
      return _file.getName();
    }

    public IDirectory getParent() {
      File parent = _file.getAbsoluteFile().getParentFile();
      return parent == null ? null : new JavaDirectory(parent);
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && ((JavaResource) o)._file.getAbsoluteFile().equals(_file.getAbsoluteFile());
    }

    @Override
    public int hashCode() {
      return _file.getAbsoluteFile().hashCode();
    }

    public boolean isDescendantOf(IDirectory dir) {
      return getPath().getPathString().startsWith(dir.getPath().getPathString() + "/");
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

    public List<? extends IDirectory> listDirs() {
      List<JavaDirectory> dirs = new ArrayList<>();
      for (File child : children()) {
        if (child.isDirectory()) {
          dirs.add(new JavaDirectory(child));
        }
      }
      return dirs;
    }

    public List<? extends IFile> listFiles() {
      List<JavaFile> files = new ArrayList<>();
      for (File child : children()) {
        if (child.isFile()) {
          files.add(new JavaFile(child));
        }
      }
      return files;
    }

    private List<File> children() {
      File[] children = _file.listFiles();
      List<File> sorted = new ArrayList<>(Arrays.asList(children == null ? new File[0] : children));
      sorted.sort(null);
      return sorted;
    }

    /** Listings are read afresh each time: there is nothing to forget. */
    public void clearCaches() {
    }

    public String relativePath(IResource resource) {
      return resource.getPath().getPathString().substring(getPath().getPathString().length() + 1);
    }

    public boolean create() {
      return _file.mkdirs();
    }

    public boolean isJavaFile() {
      return true;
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

    public boolean delete() {
      return _file.delete();
    }

    public boolean isInJar() {
      return false;
    }
  }
}
