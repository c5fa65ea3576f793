/*
 * Drives the template scanner in two ways. One test pulls raw tokens from _GSTScanner until EOF to
 * see which stretches of a template count as code. The other runs GSTScanner.check into a
 * DisplayKeyUsagesCollector to see where keys are placed in the whole template.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import static org.junit.Assert.assertEquals;

import com.elnovio.tools.l10n.verifier.DisplayKeyUsagesCollector;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class GSTScannerTest {

  private static InputStream input(String template) {
    return new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void codeOfScriptletsExpressionsAndTemplatesIsAToken() throws IOException {
    // No token comes from the params directive, the <%-- --%> comment (even with <% %> inside it),
    // plain text, a lone "$ " or "< %>". The scriptlet, the ${ } with nested braces, the <%= %>
    // expression and the unterminated "${open" each give a CODE token holding only their inner
    // text.
    _GSTScanner scanner = new _GSTScanner(input("<%@ params(x : String) %>Hi <%-- <% no %> --%>"
        + "<% var a = 1 %> ${ f({b}) } <%= x %>$ < %> ${open"));
    List<String> tokens = new ArrayList<>();
    GSTTokens token;
    while ((token = scanner.yylex()) != GSTTokens.EOF) {
      // A token's text is the yylength() characters of the scanner's buffer starting at
      // startRead().
      tokens.add(token + "[" + new String(scanner.buffer(), scanner.startRead(), scanner.yylength()) + "]");
    }
    assertEquals(List.of("CODE[ var a = 1 ]", "CODE[ f({b}) ]", "CODE[ x ]", "CODE[open]"), tokens);
  }

  @Test
  public void keysAreFoundAtTheirPlaceInTheTemplate() throws IOException {
    DisplayKeyUsagesCollector collector = new DisplayKeyUsagesCollector();
    GSTScanner.check(input("Dear ${name},\n  <%= DisplayKey.get(\"A\", name) %>\n${DisplayKey.get(\"B\")}"),
        collector);
    List<String> found = new ArrayList<>();
    for (DisplayKeyUsageImpl usage : collector.usages) {
      found.add(usage.name + "/" + usage.argsNumber + usage.entireLocation + usage.nameLocation.start);
    }
    assertEquals(List.of("A/1[line: 2, column: 6, offset: 20]36", "B/0[line: 3, column: 2, offset: 51]67"), found);
  }
}
