/*
 * Pulls every token from _PropertiesScanner for one properties text. It checks which token kinds
 * come out, and the line, column and offset the scanner reports at key Web.B.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PropertiesScannerTest {

  @Test
  public void keysArgsRefsAndComments() throws Exception {
    // Comments starting with # or ! after spaces are single COMMENT tokens, and their braces are
    // not args. Both "{0}" and "{ 1 }" are ARG tokens and {Web.B} is a REF. The backslash before
    // \r\n carries Web.B's value onto the next line, so {2} belongs to it, while "\{" gives
    // nothing. "Web\=C" keeps the escaped "=" in the key, {x y}, {0,number} and {} give no token,
    // and a bare last key still counts.
    _PropertiesScanner scanner = new _PropertiesScanner(new ByteArrayInputStream((
        "# a comment {0}\n"
        + "  ! another\n"
        + "Web.A = Hello {0} and { 1 } of {Web.B}\n"
        + "Web.B:first \\\r\n  {2} \\{ \n"
        + "Web\\=C {x y} {0,number} {}\n"
        + "Web.D").getBytes(StandardCharsets.UTF_8)));
    List<String> tokens = new ArrayList<>();
    Tokens token;
    while ((token = scanner.yylex()) != Tokens.EOF) {
      tokens.add(token + " " + scanner.yytext());
      if (scanner.yytext().equals("Web.B")) {
        // Lines and columns count from zero. The first two lines take 16 + 12 characters and the
        // Web.A line takes 39, so Web.B starts at offset 67.
        assertEquals(Arrays.asList(3, 0, 67), Arrays.asList(scanner.line(), scanner.column(), scanner.offset()));
      }
    }
    assertEquals(Arrays.asList("COMMENT # a comment {0}", "COMMENT ! another", "DISPLAY_KEY Web.A", "ARG {0}",
        "ARG { 1 }", "REF {Web.B}", "DISPLAY_KEY Web.B", "ARG {2}", "DISPLAY_KEY Web\\=C", "DISPLAY_KEY Web.D"),
        tokens);
  }
}
