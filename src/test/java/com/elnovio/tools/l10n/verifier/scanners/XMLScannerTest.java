/*
 * Checks the XML scanner in two ways. One test pulls raw tokens from _XMLScanner to see which
 * parts of a document are scanned. The other tests run XMLScanner.check into a
 * DisplayKeyUsagesCollector to see which keys are found, after entity decoding, and where in the
 * original text.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import static org.junit.Assert.assertEquals;

import com.elnovio.tools.l10n.verifier.DisplayKeyUsagesCollector;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class XMLScannerTest {

  private static _XMLScanner scanner(String xml) throws IOException {
    return new _XMLScanner(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void attributesTextAndCdataAreTokensAndMarkupIsSkipped() throws IOException {
    // The declaration, the DOCTYPE, the comment (with markup inside it) and all tags give no
    // token. The newline before the comment and the text after the last tag are TEXT. Attribute
    // tokens keep their quotes. "&amp;" stays undecoded in the token, and a CDATA token is just
    // its content.
    _XMLScanner scanner = scanner("<?xml version=\"1.0\"?><!DOCTYPE pcf>\n<!-- <a b=\"c\"/> -->"
        + "<Page a=\"x\" b='y\"'>t &amp; u<![CDATA[c<d]]></Page><br/>e");
    List<String> tokens = new ArrayList<>();
    XMLTokens token;
    while ((token = scanner.yylex()) != XMLTokens.EOF) {
      tokens.add(token + " " + new String(scanner.buffer(), scanner.startRead(), scanner.yylength()));
    }
    assertEquals(List.of("TEXT \n", "ATTR \"x\"", "ATTR 'y\"'", "TEXT t &amp; u", "CDATA c<d", "TEXT e"), tokens);
  }

  @Test
  public void keysInAttributesTextAndCdataAreFoundWhereTheyStand() throws IOException {
    DisplayKeyUsagesCollector collector = new DisplayKeyUsagesCollector();
    XMLScanner.check(scanner("<PCF>\n  <Label value=\"DisplayKey.get(&quot;A&quot;, x)\"/>\n"
        + "  <Code>DisplayKey.get(&quot;B&quot;)</Code><Code><![CDATA[DisplayKey.get(\"C&amp;\")]]></Code>\n</PCF>"),
        collector);
    List<String> found = new ArrayList<>();
    for (DisplayKeyUsageImpl usage : collector.usages) {
      found.add(usage.name + "/" + usage.argsNumber + usage.entireLocation);
    }
    assertEquals(List.of("A/1[line: 2, column: 16, offset: 22]", "B/0[line: 3, column: 8, offset: 66]",
        "C&amp;/0[line: 3, column: 59, offset: 117]"), found);
  }

  @Test
  public void textWithAHexadecimalCharacterReferenceIsScanned() throws IOException {
    DisplayKeyUsagesCollector collector = new DisplayKeyUsagesCollector();
    // The key is still found when hexadecimal character references stand around it instead of
    // named entities.
    XMLScanner.check(scanner("<PCF><Code>DisplayKey.get(&#x22;A&#x22;)</Code></PCF>"), collector);
    assertEquals(1, collector.usages.size());
    assertEquals("A", collector.usages.get(0).name);
  }
}
