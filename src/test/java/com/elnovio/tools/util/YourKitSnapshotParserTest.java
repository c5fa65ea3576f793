/*
 * Writes a small HTML snapshot at the path main reads, runs the parser in a child JVM from the
 * temp folder, and compares the first class section of the report. The section holds instance and
 * reference counts, then each distinct referring chain with its count, most frequent first.
 */
package com.elnovio.tools.util;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class YourKitSnapshotParserTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** main reads c:/dev/mem/nvvForm2.html, a path relative to the working folder here. */
  @Test
  public void countsInstancesAndGroupsEqualReferenceChainsMostFrequentFirst() throws Exception {
    File snapshot = new File(tmp.getRoot(), "c:/dev/mem/nvvForm2.html");
    snapshot.getParentFile().mkdirs();
    // Two bold lines open two instances: x with the Other and Holder chains, y with one Holder
    // chain, giving 2 instances and 3 references. The Holder chains differ only by "(field)" and
    // are grouped as [2]. The chain after the "Direct paths" line is not counted.
    Files.write(snapshot.toPath(), String.join("\n",
        "<b>com.elnovio.pl.system.bundle.EntityBundleImpl</b> (x)",
        "<i>com.elnovio.c.Other</i> (field)",
        "[Java Frame] worker",
        "<i>com.elnovio.a.Holder</i> (field)",
        "[Java Frame] main",
        "<b>com.elnovio.pl.system.bundle.EntityBundleImpl</b> (y)",
        "<i>com.elnovio.a.Holder</i>",
        "[Java Frame] main",
        "<td> Direct paths (see also reverse paths):</td>",
        "<i>com.elnovio.a.Holder</i> (field)",
        "[Java Frame] main", "").getBytes(StandardCharsets.UTF_8));

    String out = bash(tmp.getRoot(), Map.of(), 30, javaCommand(YourKitSnapshotParser.class.getName()));

    String firstClass = String.join("\n", "Instance count: 2", "Ref count: 3", "",
        "[2]", "com.elnovio.a.Holder", "", "[1]", "com.elnovio.c.Other", "", "");
    // A second class section with no instances follows, so only the text before its "Instance
    // count: 0" is compared.
    assertEquals(firstClass, out.substring(0, out.indexOf("Instance count: 0")));
  }
}
