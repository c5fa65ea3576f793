/*
 * Runs ClassNameCleaner.main on a temporary source tree and compares each rewritten Java file with
 * the exact text expected. A qualified name is shortened only where it matches a single-type
 * import in full.
 */
package com.elnovio.tools.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassNameCleanerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void shortensImportedNamesOnlyWhereTheWholeNameStands() throws Exception {
    File dir = new File(tmp.getRoot(), "src/a");
    dir.mkdirs();
    File java = new File(dir, "Foo.java");
    // Lines are joined with "\n" here but the expected text with System.lineSeparator(), so the
    // comparison also checks that the file is written back with platform line ends.
    Files.write(java.toPath(), String.join("\n",
        "package a;",
        "import java.util.List;",
        "import java.util.*;",
        "class Foo {",
        "  java.util.List<java.util.Map> l; java.util.ListIterator i;",
        "}", "").getBytes(StandardCharsets.UTF_8));

    ClassNameCleaner.main(new String[] {tmp.getRoot().getPath()});

    // Only java.util.List is shortened. java.util.Map stays because only the wildcard import
    // covers it, and java.util.ListIterator stays because it merely begins with the imported name.
    assertEquals(String.join(System.lineSeparator(),
        "package a;",
        "import java.util.List;",
        "import java.util.*;",
        "class Foo {",
        "  List<java.util.Map> l; java.util.ListIterator i;",
        "}", ""), new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void leavesALongerQualifiedNameThatEndsWithTheImportedOne() throws Exception {
    // The file sits directly in the root passed to main, not in a subfolder, and is still expected
    // to be rewritten.
    File java = new File(tmp.getRoot(), "Bar.java");
    Files.write(java.toPath(), String.join("\n",
        "import util.Strings;",
        "class Bar { util.Strings a; com.acme.util.Strings b; }", "").getBytes(StandardCharsets.UTF_8));

    ClassNameCleaner.main(new String[] {tmp.getRoot().getPath()});

    // util.Strings becomes Strings, while the longer qualified name that merely ends in
    // util.Strings is left whole.
    assertEquals(String.join(System.lineSeparator(),
        "import util.Strings;",
        "class Bar { Strings a; com.acme.util.Strings b; }", ""),
        new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8));
  }
}
