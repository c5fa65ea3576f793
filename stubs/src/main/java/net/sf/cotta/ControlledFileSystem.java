// Stands in for the cotta file library (not served by any registry): a file system through which
// files are read everywhere but changed only at or below one controlled path; any other change is
// refused.
package net.sf.cotta;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.cotta.io.OutputMode;

public class ControlledFileSystem implements net.sf.cotta.system.FileSystem {
  private final FileSystem _fs;
  private final TPath _controlled;

  private ControlledFileSystem(FileSystem fs, TPath controlled) {
    _fs = fs;
    _controlled = controlled;
  }

  /** The file system that changes files of fs only at or below the path. */
  public static net.sf.cotta.system.FileSystem pathControlledFileSystem(FileSystem fs, TPath path) {
    return new ControlledFileSystem(fs, path);
  }

  private TPath check(TPath path) throws TIoException {
    if (!path.equals(_controlled) && !path.isChildOf(_controlled)) {
      throw new TIoException(path, "is read-only: only " + _controlled + " may be changed");
    }
    return path;
  }

  public boolean fileExists(TPath path) {
    return _fs.fileExists(path);
  }

  public boolean dirExists(TPath path) {
    return _fs.dirExists(path);
  }

  public void createDir(TPath path) throws TIoException {
    _fs.createDir(check(path));
  }

  public void deleteFile(TPath path) throws TIoException {
    _fs.deleteFile(check(path));
  }

  public void deleteDirectory(TPath path) throws TIoException {
    _fs.deleteDirectory(check(path));
  }

  public String[] listDirs(TPath path) throws TIoException {
    return _fs.listDirs(path);
  }

  public String[] listFiles(TPath path) throws TIoException {
    return _fs.listFiles(path);
  }

  public InputStream createInputStream(TPath path) throws TIoException {
    return _fs.createInputStream(path);
  }

  public OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    return _fs.createOutputStream(check(path), mode);
  }

  public void moveFile(TPath source, TPath target) throws TIoException {
    _fs.moveFile(check(source), check(target));
  }

  public void moveDirectory(TPath source, TPath target) throws TIoException {
    _fs.moveDirectory(check(source), check(target));
  }

  public long fileLength(TPath path) {
    return _fs.fileLength(path);
  }

  public File toJavaFile(TPath path) {
    return _fs.toJavaFile(path);
  }
}
