/*
 * Runs the schema location step's main on a pcf folder and checks which files it rewrites. Files
 * whose root is PCF get xsi:noNamespaceSchemaLocation set by their depth: four "../" at the top
 * level and one more per folder below it, so claim/shared gets six. A file with another root and a
 * file inside a .svn folder are left byte for byte.
 */
package com.elnovio.tools.upgrade2.bedrock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PCFSchemaLocationConfigUpgraderStepTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void setsTheSchemaLocationByDepthOnPcfRootsOnly() throws Exception {
    File pcf = tmp.newFolder("pcf");
    // A top-level PCF that already has a location; it is rewritten to four levels up.
    File top = write(new File(pcf, "Top.pcf"), "<PCF xmlns:xsi=\"x\" xsi:noNamespaceSchemaLocation=\"pcf.xsd\"><Page id=\"T\"/></PCF>");
    // Creating pcf/claim/shared here is also what makes pcf/claim exist for Other.pcf on the next
    // line.
    File deep = write(new File(tmp.newFolder("pcf", "claim", "shared"), "Deep.pcf"), "<PCF><Page id=\"D\"/></PCF>");
    // Its root is not PCF, so it must be left untouched although it sits in a pcf folder.
    File other = write(new File(pcf, "claim/Other.pcf"), "<NotPCF/>");
    // A PCF inside .svn, which the walk must skip.
    File hidden = write(new File(tmp.newFolder("pcf", ".svn"), "H.pcf"), "<PCF/>");

    PCFSchemaLocationConfigUpgraderStep.main(new String[] {pcf.getPath()});

    assertTrue(read(top), read(top).contains("    xsi:noNamespaceSchemaLocation=\"../../../../pcf.xsd\">\n  <Page id=\"T\"/>"));
    // A file without the xsi namespace gets it added with the standard schema-instance URI, an XML
    // declaration, one attribute per line and indented children.
    assertEquals(String.join("\n", "<?xml version=\"1.0\"?>", "<PCF",
        "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
        "    xsi:noNamespaceSchemaLocation=\"../../../../../../pcf.xsd\">",
        "  <Page id=\"D\"/>", "</PCF>", ""), read(deep));
    assertEquals("<NotPCF/>", read(other));
    assertEquals("<PCF/>", read(hidden));
  }

  /**
   * The helper returns the file so each one can be declared and written in a single line.
   */
  private static File write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}
