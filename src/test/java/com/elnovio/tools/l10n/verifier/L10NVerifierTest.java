/*
 * Lays out a small project in a temporary folder, runs the verifier's main method on it with
 * System.out captured, and compares the printed report line by line. The project has a
 * display.properties file plus Gosu, Java, PCF, widget and diff-resource files that call
 * DisplayKey.get. Printed paths are made relative to the folder and lines containing " sec " are
 * dropped, so the expected lines do not depend on where the folder is or how long the run takes.
 */
package com.elnovio.tools.l10n.verifier;

import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class L10NVerifierTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsMissingUnusedAndMiscountedKeysOfAFolder() throws Exception {
    File root = tmp.getRoot();
    // The value of Web.Greeting has one placeholder {0}, so a call with no arguments is reported
    // as a miscount. Web.Title's call passes claim.Number for its {0}, so it is not reported.
    // Web.Widget and Web.Diff are found in the XML files, which is why neither appears as unused.
    write(root, "config/locale/display.properties",
        "# keys\nWeb.Greeting = Hello {0}\nWeb.Title = Claims of {0}\nWeb.Unused = Never shown\n"
        + "Web.Widget = Widget\nWeb.Diff = Diff\n");
    write(root, "gsrc/acme/Greeter.gs", "package acme\n\nuses gw.api.locale.DisplayKey\n\n"
        + "class Greeter {\n  // DisplayKey.get(\"Web.Commented\")\n  function greet() : String {\n"
        + "    return DisplayKey.get(\"Web.Greeting\")\n  }\n}\n");
    write(root, "src/acme/Labels.java", "package acme;\n\nimport gw.api.locale.DisplayKey;\n\n"
        + "public class Labels {\n  String missing() {\n    return DisplayKey.get(\"Web.Missing\");\n  }\n}\n");
    write(root, "config/web/pcf/Claims.pcf", "<?xml version=\"1.0\"?>\n<PCF>\n"
        + "  <Page title=\"DisplayKey.get(&quot;Web.Title&quot;, claim.Number)\"/>\n</PCF>\n");
    write(root, "config/web/widgets/W.xml", "<W label=\"DisplayKey.get(&quot;Web.Widget&quot;)\"/>\n");
    write(root, "config/resources/diff/D.xml", "<D label=\"DisplayKey.get(&quot;Web.Diff&quot;)\"/>\n");

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The stream flushes automatically and uses the same UTF-8 charset used to decode the buffer.
    // Restoring System.out in finally keeps a failing run from leaving later tests writing into
    // this buffer.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      L10NVerifier.main(new String[] {root.getPath()});
    } finally {
      System.setOut(out);
    }
    List<String> lines = new ArrayList<>();
    // \R splits on any line separator, so the check works on every platform.
    for (String line : printed.toString("UTF-8").split("\\R")) {
      if (!line.contains(" sec ")) lines.add(line.replace(root.getPath() + File.separator, ""));
    }
    String properties = "config/locale/display.properties";
    // Expected order is miscounts, then nonexistent keys, then unused keys, then totals. The five
    // checked references are Greeting, Missing, Title, Widget and Diff.
    assertEquals(Arrays.asList(
        "[L10N] Begin L10N verification for " + root.getPath(),
        "[L10N] Number of arguments passed is fewer than expected for Web.Greeting. Expected: 1 but was: 0",
        "[L10N]     gsrc/acme/Greeter.gs[8:12]",
        "[L10N]     " + properties + "[2:1]",
        "[L10N] Nonexistent display key usage: Web.Missing",
        "[L10N]     src/acme/Labels.java[7:28]",
        "[L10N] Unused display key Web.Unused",
        "[L10N]     " + properties + "[4:1]",
        "[L10N] Checked references number: 5",
        "[L10N] Nonexistent display key usages: 1",
        "[L10N] Unused display keys: 1"), lines);
  }
}
