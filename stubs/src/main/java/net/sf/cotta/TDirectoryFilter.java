// Stands in for the cotta file library (not served by any registry): chooses directories of a
// listing.
package net.sf.cotta;

public interface TDirectoryFilter {
  TDirectoryFilter ALL = dir -> true;

  boolean accept(TDirectory dir);
}
