// Stands in for the cotta file library (not served by any registry): chooses files of a listing.
package net.sf.cotta;

public interface TFileFilter {
  TFileFilter ALL = file -> true;

  boolean accept(TFile file);
}
