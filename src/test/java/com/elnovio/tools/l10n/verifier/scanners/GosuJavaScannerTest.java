/*
 * Checks DisplayKeyScanner on Java and Gosu source. It checks which DisplayKey.get calls it
 * reports, how it counts their arguments, when it sees the DisplayKey import, and the locations it
 * records. Most tests pass a callback that turns each usage into a string in found, prefixing
 * "imported", "fqn" and "complex" according to the flags.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import com.elnovio.tools.l10n.verifier.DisplayKeyUsagesCollector;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class GosuJavaScannerTest {

  /**
   * Filled by the callback in scan. Both scans in one test add to this same list, in call order.
   */
  private final List<String> found = new ArrayList<>();

  /**
   * checkImports decides whether import or uses lines are looked for, and gosu chooses Gosu rules
   * over Java rules. The callback's first argument says whether the DisplayKey import was seen.
   */
  private void scan(String code, boolean checkImports, boolean gosu) throws IOException {
    DisplayKeyScanner.check(new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8)), checkImports, gosu,
        (imported, usage) -> found.add((imported ? "imported " : "") + (usage.fqn ? "fqn " : "")
            + (usage.complex ? "complex " : "") + usage.name + "/" + usage.argsNumber));
  }

  @Test
  public void javaCallsCountTopLevelArgumentsAndSkipCommentsStringsAndChars() throws IOException {
    // No calls are reported from comments or string literals, including a ${ } inside a Java
    // string. The char literals '"' and '(' do not upset the bracket count, so A has three
    // arguments after the key: f(x, y) counts as one. The qualified call with a space before "("
    // is marked fqn. A non-literal key is marked complex with a null name, and MyDisplayKey is not
    // matched.
    scan("package p;\nimport gw.api.locale.DisplayKey;\nclass C {\n"
        + "  // DisplayKey.get(\"InLineComment\")\n  /* DisplayKey.get(\"InBlock\") */\n"
        + "  String s = \"DisplayKey.get(\\\"InString\\\") ${DisplayKey.get(\\\"NoTemplate\\\")}\";\n"
        + "  String a = DisplayKey.get(\"A\", f(x, y), '\"', '(');\n"
        + "  String b = gw.api.locale.DisplayKey.get (\"B\");\n"
        + "  String c = DisplayKey.get(key);\n"
        + "  String d = MyDisplayKey.get(\"NotAKey\");\n}\n", true, false);
    assertEquals(List.of("imported A/3", "imported fqn B/0", "imported complex null/0"), found);
  }

  @Test
  public void gosuTemplatesAndNestedCallsAreScanned() throws IOException {
    // The uses line with a wildcard counts as the import. Code inside ${ } in a Gosu string is
    // scanned, and braces such as {${ {1} }} are skipped. The inner call is reported before the
    // outer one, and Outer counts two arguments: the nested call and the string "x${a}".
    scan("uses gw.api.locale.*\n"
        + "var t = \"Hi ${DisplayKey.get(\"T\", n)} and {${ {1} }}\"\n"
        + "var o = DisplayKey.get(\"Outer\", DisplayKey.get(\"Inner\"), \"x${a}\")\n", true, true);
    assertEquals(List.of("imported T/1", "imported Inner/0", "imported Outer/2"), found);
  }

  @Test
  public void importIsSeenOnlyAtTheTopAndOnlyWhenChecked() throws IOException {
    // Neither usage is marked imported. DisplayKeys does not match, and the uses line after code
    // is ignored. In the second scan the import is present but checkImports is false.
    scan("uses java.util.List\nuses gw.api.locale.DisplayKeys\nvar a = DisplayKey.get(\"A\")\n"
        + "uses gw.api.locale.DisplayKey\n", true, true);
    scan("import gw.api.locale.DisplayKey;\nclass C { String a = DisplayKey.get(\"B\"); }", false, false);
    assertEquals(List.of("A/0", "B/0"), found);
  }

  @Test
  public void locationsOfCallAndName() throws IOException {
    DisplayKeyUsagesCollector collector = new DisplayKeyUsagesCollector();
    _GosuJavaScanner scanner = new _GosuJavaScanner(new StringReader("x\n  DisplayKey.get(\n\"K\")"));
    DisplayKeyScanner.check(scanner, false, true, collector);
    DisplayKeyUsageImpl usage = collector.usages.get(0);
    assertEquals("[1, 2, 4, 23]", locationOf(usage.entireLocation));
    assertEquals("[2, 1, 21, 22]", locationOf(usage.nameLocation));
    assertEquals(18, usage.bracesOffset);
  }

  private static String locationOf(Location l) {
    return List.of(l.line, l.column, l.start, l.end).toString();
  }
}
