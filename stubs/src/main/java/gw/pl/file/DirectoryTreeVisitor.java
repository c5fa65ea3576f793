// Stands in for the platform's directory walk callback: TDirectory.visit calls run for each file
// and each directory below the one visited; a directory filter keeps the walk out of the
// directories it refuses, a file filter hands on only the files it accepts.
package gw.pl.file;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;

public abstract class DirectoryTreeVisitor {
  private final TDirectoryFilter _dirFilter;
  private final TFileFilter _fileFilter;

  public DirectoryTreeVisitor() {
    this(TDirectoryFilter.ALL, TFileFilter.ALL);
  }

  public DirectoryTreeVisitor(TDirectoryFilter dirFilter) {
    this(dirFilter, TFileFilter.ALL);
  }

  public DirectoryTreeVisitor(TFileFilter fileFilter) {
    this(TDirectoryFilter.ALL, fileFilter);
  }

  private DirectoryTreeVisitor(TDirectoryFilter dirFilter, TFileFilter fileFilter) {
    _dirFilter = dirFilter;
    _fileFilter = fileFilter;
  }

  protected void run(TFile file) throws TIoException {
  }

  protected void run(TDirectory dir) throws TIoException {
  }

  /** Walks the tree below the directory by name: each file, then each directory and its tree. */
  public void walk(TDirectory directory) throws TIoException {
    for (TFile file : directory.listFiles(_fileFilter)) {
      run(file);
    }
    for (TDirectory dir : directory.listDirs(_dirFilter)) {
      run(dir);
      walk(dir);
    }
  }
}
