/*
 * Runs MigrateOldExceptionsChangesToApidiffs through bash with a bin folder at the head of PATH,
 * then compares the merged output file with the expected text. The exceptions revision is read
 * through the p4 script in that folder, so the tool gets the file's text from its "file#rev"
 * argument.
 */
package com.elnovio.tools.apidiff;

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

public class MigrateOldExceptionsChangesToApidiffsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mergesTheExceptionsRevisionIntoTheApidiffs() throws Exception {
    // The script prints its third argument with everything from the last '#' removed, so
    // "exceptions.txt#3" is read from exceptions.txt in the temporary folder.
    File bin = tmp.newFolder("bin");
    // Stands in for the version-control client: "p4 print -q <file>#<rev>" prints the file.
    write(new File(bin, "p4"), "#!/bin/sh\nf=\"$3\"; cat \"${f%#*}\"\n").setExecutable(true);
    // Each entry is a change line, then its description, then a blank line; the rename line has
    // repeated spaces between its two signatures.
    write(new File(tmp.getRoot(), "exceptions.txt"), String.join("\n",
        "remove  a.B.foo()", "Foo went away.", "",
        "rename a.C.bar()   a.C.baz()", "Bar is now baz.",
        "remove a.D.gone()", "Gone.", ""));
    // The apidiffs file starts with a comment line; its entries carry a revision line, and bar's
    // entry also carries text of its own.
    write(new File(tmp.getRoot(), "apidiffs.txt"), String.join("\n",
        "# api diffs", "remove a.B.foo()", "rev1", "",
        "remove a.C.bar()", "rev2", "Kept text.", ""));

    // The arguments are the exceptions file with its revision, the apidiffs file, the output file
    // and the branch name.
    String out = bash(tmp.getRoot(), Map.of("PATH", bin + ":" + System.getenv("PATH")), 30,
        javaCommand(MigrateOldExceptionsChangesToApidiffs.class.getName(), "exceptions.txt#3", "apidiffs.txt", "out.txt", "myBranch"));

    assertEquals("Result written to out.txt\n", out);
    // foo's entry gains the exceptions description after its revision line. bar's remove becomes a
    // single-spaced rename that keeps rev2 and its existing text. The new D.gone entry is appended
    // with the branch name as its revision line.
    assertEquals(String.join("\n",
        "# api diffs", "remove a.B.foo()", "rev1", "Foo went away.", "",
        "rename a.C.bar() a.C.baz()", "rev2", "Kept text.", "",
        "remove a.D.gone()", "myBranch", "Gone.", "", ""),
        new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath()), StandardCharsets.UTF_8));
  }

  private static File write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }
}
