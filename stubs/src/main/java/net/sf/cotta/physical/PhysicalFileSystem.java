// Stands in for the cotta file library (not served by any registry): this machine's file system,
// over java.io and java.nio.
package net.sf.cotta.physical;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TFileNotFoundException;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.io.OutputMode;

/**
 * Maps each TPath to a java.io.File by its path string and acts on it there, wrapping IOException
 * in TIoException with the path; listings give sorted plain names of one kind, createDir makes
 * only the last level, and moveDirectory, unlike moveFile, fails when the target exists.
 */
public class PhysicalFileSystem implements net.sf.cotta.system.FileSystem {
  public static final PhysicalFileSystem instance = new PhysicalFileSystem();

  public boolean fileExists(TPath path) {
    return toJavaFile(path).isFile();
  }

  public boolean dirExists(TPath path) {
    return toJavaFile(path).isDirectory();
  }

  public void createDir(TPath path) throws TIoException {
    if (!toJavaFile(path).mkdir() && !dirExists(path)) {
      throw new TIoException(path, "Directory could not be made");
    }
  }

  public void deleteFile(TPath path) throws TIoException {
    delete(path);
  }

  public void deleteDirectory(TPath path) throws TIoException {
    delete(path);
  }

  private void delete(TPath path) throws TIoException {
    try {
      Files.delete(toJavaFile(path).toPath());
    } catch (IOException e) {
      throw new TIoException(path, "while deleting", e);
    }
  }

  public String[] listDirs(TPath path) throws TIoException {
    return list(path, File::isDirectory);
  }

  public String[] listFiles(TPath path) throws TIoException {
    return list(path, File::isFile);
  }

  private String[] list(TPath path, Predicate<File> kind) throws TIoException {
    File[] entries = toJavaFile(path).listFiles();
    if (entries == null) {
      throw new TIoException(path, "Directory could not be listed");
    }
    List<String> names = new ArrayList<>();
    for (File entry : entries) {
      if (kind.test(entry)) {
        names.add(entry.getName());
      }
    }
    Collections.sort(names);
    return names.toArray(new String[0]);
  }

  public InputStream createInputStream(TPath path) throws TIoException {
    if (!fileExists(path)) {
      throw new TFileNotFoundException(path);
    }
    try {
      return Files.newInputStream(toJavaFile(path).toPath());
    } catch (IOException e) {
      throw new TIoException(path, "File could not be read", e);
    }
  }

  public OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException {
    try {
      return mode == OutputMode.APPEND
          ? Files.newOutputStream(toJavaFile(path).toPath(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
          : Files.newOutputStream(toJavaFile(path).toPath());
    } catch (IOException e) {
      throw new TIoException(path, "File could not be written", e);
    }
  }

  public void moveFile(TPath source, TPath target) throws TIoException {
    try {
      Files.move(toJavaFile(source).toPath(), toJavaFile(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new TIoException(source, "could not be moved to " + target, e);
    }
  }

  public void moveDirectory(TPath source, TPath target) throws TIoException {
    try {
      Files.move(toJavaFile(source).toPath(), toJavaFile(target).toPath());
    } catch (IOException e) {
      throw new TIoException(source, "could not be moved to " + target, e);
    }
  }

  public long fileLength(TPath path) {
    return toJavaFile(path).length();
  }

  public File toJavaFile(TPath path) {
    return new File(path.toPathString());
  }
}
