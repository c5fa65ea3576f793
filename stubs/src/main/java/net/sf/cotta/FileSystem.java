// Stands in for the cotta file library (not served by any registry): the operations a file system
// offers on paths; TFile and TDirectory work through it.
package net.sf.cotta;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.cotta.io.OutputMode;

public interface FileSystem {
  boolean fileExists(TPath path);

  boolean dirExists(TPath path);

  void createDir(TPath path) throws TIoException;

  void deleteFile(TPath path) throws TIoException;

  void deleteDirectory(TPath path) throws TIoException;

  /** The names of the directories in a directory, sorted. */
  String[] listDirs(TPath path) throws TIoException;

  /** The names of the files in a directory, sorted. */
  String[] listFiles(TPath path) throws TIoException;

  InputStream createInputStream(TPath path) throws TIoException;

  OutputStream createOutputStream(TPath path, OutputMode mode) throws TIoException;

  void moveFile(TPath source, TPath target) throws TIoException;

  void moveDirectory(TPath source, TPath target) throws TIoException;

  long fileLength(TPath path);

  File toJavaFile(TPath path);
}
