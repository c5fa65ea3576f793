// Stands in for the cotta file library (not served by any registry): the files and directories of
// one directory that a filter chose, by name.
package net.sf.cotta;

import java.util.Arrays;
import java.util.List;

public class TDirectoryListing {
  private final List<TDirectory> _dirs;
  private final List<TFile> _files;

  TDirectoryListing(TDirectory[] dirs, TFile[] files) {
    _dirs = Arrays.asList(dirs);
    _files = Arrays.asList(files);
  }

  public List<TDirectory> dirs() {
    return _dirs;
  }

  public List<TFile> files() {
    return _files;
  }
}
