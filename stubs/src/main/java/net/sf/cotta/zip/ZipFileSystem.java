// Stands in for the cotta file library (not served by any registry): the entries of a zip file as
// a read-only file system. A path names an entry from the zip's root ("/a/b.txt" or "a/b.txt");
// a folder exists where some entry lies below it. Changes are refused.
package net.sf.cotta.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;
import net.sf.cotta.system.FileSystem;

public class ZipFileSystem implements FileSystem {
  private final ZipFile _zip;

  public ZipFileSystem(File zipFile) throws IOException {
    _zip = new ZipFile(zipFile);
  }

  private static String name(TPath path) {
    String name = path.toPathString();
    return name.equals(".") || name.equals("/") ? "" : name.replaceFirst("^/", "");
  }

  public boolean fileExists(TPath path) {
    ZipEntry entry = _zip.getEntry(name(path));
    return entry != null && !entry.isDirectory();
  }

  public boolean dirExists(TPath path) {
    String prefix = name(path).isEmpty() ? "" : name(path) + "/";
    return _zip.stream().anyMatch(entry -> entry.getName().startsWith(prefix));
  }

  private String[] list(TPath path, boolean dirs) {
    String prefix = name(path).isEmpty() ? "" : name(path) + "/";
    TreeSet<String> names = new TreeSet<>();
    _zip.stream().map(ZipEntry::getName).filter(entry -> entry.startsWith(prefix) && entry.length() > prefix.length())
        .forEach(entry -> {
          String rest = entry.substring(prefix.length());
          int slash = rest.indexOf('/');
          if (dirs && slash > 0) {
            names.add(rest.substring(0, slash));
          } else if (!dirs && slash < 0) {
            names.add(rest);
          }
        });
    return names.toArray(new String[0]);
  }

  public String[] listDirs(TPath path) {
    return list(path, true);
  }

  public String[] listFiles(TPath path) {
    return list(path, false);
  }

  public InputStream createInputStream(TPath path) throws TIoException {
    ZipEntry entry = _zip.getEntry(name(path));
    if (entry == null || entry.isDirectory()) {
      throw new TIoException(path, "No such file in " + _zip.getName());
    }
    try {
      return _zip.getInputStream(entry);
    } catch (IOException e) {
      throw new TIoException(path, "Could not read", e);
    }
  }

  public long fileLength(TPath path) {
    ZipEntry entry = _zip.getEntry(name(path));
    return entry == null ? 0 : entry.getSize();
  }

  /** Closes the zip file; its entries can no longer be read. */
  public void close() throws IOException {
    _zip.close();
  }

  /** Entries are no files of this machine. */
  public File toJavaFile(TPath path) {
    return null;
  }

  private TIoException readOnly(TPath path) {
    return new TIoException(path, _zip.getName() + " is read-only");
  }

  public void createDir(TPath path) throws TIoException {
    throw readOnly(path);
  }

  public void deleteFile(TPath path) throws TIoException {
    throw readOnly(path);
  }

  public void deleteDirectory(TPath path) throws TIoException {
    throw readOnly(path);
  }

  public OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    throw readOnly(path);
  }

  public void moveFile(TPath source, TPath target) throws TIoException {
    throw readOnly(source);
  }

  public void moveDirectory(TPath source, TPath target) throws TIoException {
    throw readOnly(source);
  }
}
