// Stands in for the platform's line-break converter: rewrites a text file with one style of line
// break, leaving it untouched when it already has that style.
package gw.pl.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sf.cotta.TFile;

public class LineBreakUtil {
  public enum TextFileFormat {
    UNIX("\n"), DOS("\r\n");

    private final String _lineBreak;

    TextFileFormat(String lineBreak) {
      _lineBreak = lineBreak;
    }
  }

  public void convertFile(TFile file, TextFileFormat format) throws IOException {
    String text;
    try (InputStream in = file.inputStream()) {
      text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }
    // ISO-8859-1 maps bytes one to one, so any encoding survives the round trip.
    String converted = text.replaceAll("\r\n|\r|\n", format._lineBreak);
    if (!converted.equals(text)) {
      file.save(converted, StandardCharsets.ISO_8859_1);
    }
  }
}
