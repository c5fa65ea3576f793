// Stands in for the cotta file library (not served by any registry): makes files and directories
// of one file system; the static forms make them on this machine's file system.
package net.sf.cotta;

import java.io.File;

import net.sf.cotta.physical.PhysicalFileSystem;

public class TFileFactory {
  /** Files and directories on this machine's file system. */
  public static final TFileFactory PHYSICAL_FILE_FACTORY = new TFileFactory(PhysicalFileSystem.instance);

  private final FileSystem _fs;

  public TFileFactory(FileSystem fs) {
    _fs = fs;
  }

  public TFile file(String path) {
    return new TFile(_fs, TPath.parse(path));
  }

  public TDirectory dir(String path) {
    return new TDirectory(_fs, TPath.parse(path));
  }

  public static TDirectory physicalDir(String path) {
    return dir(new File(path));
  }

  public static TDirectory physicalDir(File dir) {
    return dir(dir);
  }

  public static TFile physicalFile(File file) {
    return new TFile(PhysicalFileSystem.instance, TPath.parse(file.getAbsolutePath()));
  }

  public static TDirectory dir(File dir) {
    return new TDirectory(PhysicalFileSystem.instance, TPath.parse(dir.getAbsolutePath()));
  }
}
