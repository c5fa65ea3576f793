// Stands in for the platform's text file filter: accepts files by name suffix.
package gw.pl.util;

import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class SuffixTextFileFilter implements TFileFilter {
  /** The text files of a configuration: XML and its config kinds, Gosu, properties and plain text. */
  public static final SuffixTextFileFilter DEFAULT_INSTANCE = new SuffixTextFileFilter(
      ".xml", ".xsd", ".wsdl", ".pcf", ".eti", ".etx", ".eix", ".tti", ".ttx", ".tix", ".en", ".gwp",
      ".gs", ".gsx", ".gst", ".gsp", ".properties", ".txt", ".java", ".html", ".css", ".js");

  private final List<String> _suffixes;

  public SuffixTextFileFilter(String... suffixes) {
    _suffixes = Arrays.asList(suffixes);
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
