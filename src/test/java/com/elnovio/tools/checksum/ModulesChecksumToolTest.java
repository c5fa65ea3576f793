/*
 * Runs ModulesChecksumTool over a temporary modules folder. The first test cooks the modules,
 * verifies them and then changes a properties file. It expects cooking to reformat the PCF file
 * and write one checksum file per module, and the next verification to fail and name the changed
 * file. The second test cooks and verifies with an -scmRegex option and expects the module with a
 * file matching it to verify without failure.
 */
package com.elnovio.tools.checksum;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModulesChecksumToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void cookFormatsAndRecordsModulesThenVerifyReportsWhatChanged() throws Exception {
    File pcf = new File(tmp.newFolder("modules", "base", "config", "web", "pcf"), "P.pcf");
    // The CRLF line end and the double space between attributes are both gone once the file is
    // cooked.
    write(pcf, "<PCF><Page id=\"P\"  title=\"t\"/></PCF>\r\n");
    File props = new File(tmp.newFolder("modules", "ext", "config"), "x.properties");
    write(props, "a=1\r\n");
    tmp.newFolder("checksums");
    String tool = javaCommand(ModulesChecksumTool.class.getName(), "-productCode", "cc",
        "-modulesDir", "modules", "-checksumDir", "checksums");

    // Cooking and verifying run in one bash script that echoes the exit code after each, so both
    // codes appear in one output.
    String cooked = bash(tmp.getRoot(), Map.of(), 60, tool + " -cook; echo rc=$?; " + tool + "; echo rc=$?");
    // Both the value and the line end change, so verification no longer matches the recorded
    // checksum.
    write(props, "a=2\n");
    String changed = bash(tmp.getRoot(), Map.of(), 60, tool + "; echo rc=$?");

    assertTrue(cooked, cooked.contains("Writing calculated checksum values...") && cooked.endsWith("rc=0\n"));
    // Splitting on "rc=0" yields one more piece than the number of matches, so 2 means both the
    // cook run and the verify run exited with 0.
    assertEquals(cooked, 2, cooked.split("rc=0").length - 1);
    assertEquals("<?xml version=\"1.0\"?>\n<PCF>\n  <Page\n      id=\"P\"\n      title=\"t\"/>\n</PCF>\n",
        new String(Files.readAllBytes(pcf.toPath()), StandardCharsets.UTF_8));
    // The file is named after the module ext and holds one line per file: 64 lowercase hex digits,
    // a space and the path relative to the module.
    assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "checksums/ext-checksum.fp").toPath()),
        StandardCharsets.UTF_8).matches("[0-9a-f]{64} config/x.properties\n"));
    // The verification after the change must report the file and exit with 1.
    assertTrue(changed, changed.contains("failure = changed file config/x.properties") && changed.endsWith("rc=1\n"));
  }

  @Test
  public void verifiesAModuleCookedWithAnScmRegexAsUnchanged() throws Exception {
    write(new File(tmp.newFolder("modules", "ext", "config"), "x.properties"), "a=1\n");
    // This file lies in a .svn folder that the -scmRegex value below matches.
    write(new File(tmp.newFolder("modules", "ext", ".svn"), "entries"), "12\n");
    tmp.newFolder("checksums");
    String[] args = {"-productCode", "cc", "-modulesDir", "modules", "-checksumDir", "checksums", "-scmRegex", ".*\\.svn.*"};

    // The same arguments are used for both runs, with -cook added only to the first; both must
    // exit with 0.
    runIn(tmp.getRoot(), true, ModulesChecksumTool.class.getName(), concat(args, "-cook"));
    String verified = runIn(tmp.getRoot(), true, ModulesChecksumTool.class.getName(), args);

    assertTrue(verified, !verified.contains("failure"));
  }

  /**
   * Returns a copy of args that is one longer, with arg in the last slot; args itself is left as
   * it was.
   */
  private static String[] concat(String[] args, String arg) {
    String[] all = java.util.Arrays.copyOf(args, args.length + 1);
    all[args.length] = arg;
    return all;
  }

  private static void write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
