// Stands in for the platform's directory walk callback: TDirectory.visit calls run for each file
// and each directory below the one visited.
package gw.pl.file;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;

public abstract class DirectoryTreeVisitor {
  public void run(TFile file) throws TIoException {
  }

  public void run(TDirectory dir) throws TIoException {
  }
}
