// Stands in for the cotta file library (not served by any registry): a directory at a path of a
// file system.
package net.sf.cotta;

import gw.pl.file.DirectoryTreeVisitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TDirectory {
  private final FileSystem _fs;
  private final TPath _path;

  public TDirectory(FileSystem fs, TPath path) {
    _fs = fs;
    _path = path;
  }

  public String name() {
    return _path.lastElementName();
  }

  public boolean exists() {
    return _fs.dirExists(_path);
  }

  public TDirectory parent() {
    TPath parent = _path.parent();
    return parent == null ? null : new TDirectory(_fs, parent);
  }

  /** The directory at a name or relative path below this one. */
  public TDirectory dir(String relativePath) {
    return new TDirectory(_fs, _path.join(relativePath));
  }

  /** The file at a name or relative path below this one. */
  public TFile file(String relativePath) {
    return new TFile(_fs, _path.join(relativePath));
  }

  /** Makes the directory and its missing parents. */
  public TDirectory ensureExists() throws TIoException {
    if (!exists()) {
      TDirectory parent = parent();
      if (parent != null) {
        parent.ensureExists();
      }
      _fs.createDir(_path);
    }
    return this;
  }

  /** The directories in this one, by name. */
  public TDirectory[] listDirs() throws TIoException {
    return listDirs(TDirectoryFilter.ALL);
  }

  public TDirectory[] listDirs(TDirectoryFilter filter) throws TIoException {
    List<TDirectory> dirs = new ArrayList<>();
    for (String name : _fs.listDirs(_path)) {
      TDirectory dir = dir(name);
      if (filter.accept(dir)) {
        dirs.add(dir);
      }
    }
    return dirs.toArray(new TDirectory[0]);
  }

  /** The files in this one, by name. */
  public TFile[] listFiles() throws TIoException {
    return listFiles(TFileFilter.ALL);
  }

  public TFile[] listFiles(TFileFilter filter) throws TIoException {
    List<TFile> files = new ArrayList<>();
    for (String name : _fs.listFiles(_path)) {
      TFile file = file(name);
      if (filter.accept(file)) {
        files.add(file);
      }
    }
    return files.toArray(new TFile[0]);
  }

  /** The directories of this one and the files that the filter accepts. */
  public TDirectoryListing list(TFileFilter filter) throws TIoException {
    return new TDirectoryListing(listDirs(), listFiles(filter));
  }

  /** Moves the directory with everything in it to the target, which must not exist yet. */
  public void moveTo(TDirectory target) throws TIoException {
    _fs.moveDirectory(_path, target._path);
  }

  /** Copies everything in this directory into the target, made if missing; files there are replaced. */
  public void mergeTo(TDirectory target) throws TIoException {
    target.ensureExists();
    for (TFile file : listFiles()) {
      file.copyTo(target.file(file.name()));
    }
    for (TDirectory dir : listDirs()) {
      dir.mergeTo(target.dir(dir.name()));
    }
  }

  /** Walks the tree below this directory by name: each file, then each directory and its tree. */
  public void visit(DirectoryTreeVisitor visitor) throws TIoException {
    for (TFile file : listFiles()) {
      visitor.run(file);
    }
    for (TDirectory dir : listDirs()) {
      visitor.run(dir);
      dir.visit(visitor);
    }
  }

  /** Deletes the directory with everything in it. */
  public void deleteAll() throws TIoException {
    for (TDirectory dir : listDirs()) {
      dir.deleteAll();
    }
    for (TFile file : listFiles()) {
      file.delete();
    }
    _fs.deleteDirectory(_path);
  }

  public TPath toPath() {
    return _path;
  }

  public TPath path() {
    return _path;
  }

  /** The directory's canonical path on this machine. */
  public String toCanonicalPath() {
    try {
      return toJavaFile().getCanonicalPath();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public File toJavaFile() {
    return _fs.toJavaFile(_path);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TDirectory && ((TDirectory) o)._fs.equals(_fs) && ((TDirectory) o)._path.equals(_path);
  }

  @Override
  public int hashCode() {
    return _path.hashCode();
  }

  @Override
  public String toString() {
    return _path.toPathString();
  }
}
