// Stands in for the platform's text file filter: accepts files by name suffix, by default those of
// the text files of a configuration.
package gw.pl.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class SuffixTextFileFilter implements TFileFilter {
  /** XML and its config kinds, Gosu, properties and plain text. */
  private static final Set<String> DEFAULT_SUFFIXES = new LinkedHashSet<>(Arrays.asList(
      ".xml", ".xsd", ".wsdl", ".pcf", ".eti", ".etx", ".eix", ".tti", ".ttx", ".tix", ".en", ".gwp",
      ".gs", ".gsx", ".gst", ".gsp", ".properties", ".txt", ".java", ".html", ".css", ".js"));

  public static final SuffixTextFileFilter DEFAULT_INSTANCE = new SuffixTextFileFilter();

  private final Set<String> _suffixes;

  public SuffixTextFileFilter() {
    this(DEFAULT_SUFFIXES);
  }

  public SuffixTextFileFilter(Set<String> suffixes) {
    _suffixes = suffixes;
  }

  public boolean accept(TFile file) {
    for (String suffix : _suffixes) {
      if (file.name().endsWith(suffix)) {
        return true;
      }
    }
    return false;
  }
}
