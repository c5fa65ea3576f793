/*
 * Writes a nested well-formed PCF file and a malformed one, runs PCFFileReformatterTool.main on
 * the pcf folder and compares both files afterwards.
 */
package com.elnovio.tools.web;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PCFFileReformatterToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void rewritesThePcfFilesOfAFolderDiffFriendlyKeepingCommentsAndCode() throws Exception {
    // The file lies one folder below the one passed to the tool, so the tool is expected to
    // descend into subfolders.
    File pcf = new File(tmp.newFolder("pcf", "sub"), "Claim.pcf");
    write(pcf, "<?xml version=\"1.0\"?>\n<PCF xsi:noNamespaceSchemaLocation=\"../pcf.xsd\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
        + "  <!-- summary -->\n  <Page title=\"&quot;S&quot;\" id=\"P\"><Code><![CDATA[a < b]]></Code>\n"
        + "  <Screen\n id=\"S\"/></Page>\n</PCF>\n");
    File broken = new File(tmp.getRoot(), "pcf/Broken.pcf");
    write(broken, "<PCF><Page>");

    PCFFileReformatterTool.main(new String[] {new File(tmp.getRoot(), "pcf").getPath()});

    // An element with several attributes gets one attribute per line, sorted by name and indented
    // four past the tag. A single attribute stays on the tag line. Children are indented two
    // spaces, and the comment, &quot; and the CDATA section are kept as written.
    assertEquals(String.join("\n",
        "<?xml version=\"1.0\"?>",
        "<PCF",
        "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
        "    xsi:noNamespaceSchemaLocation=\"../pcf.xsd\">",
        "  <!-- summary -->",
        "  <Page",
        "      id=\"P\"",
        "      title=\"&quot;S&quot;\">",
        "    <Code><![CDATA[a < b]]></Code>",
        "    <Screen id=\"S\"/>",
        "  </Page>",
        "</PCF>", ""), read(pcf));
    // A file that does not parse is expected back byte for byte as it was written.
    assertEquals("<PCF><Page>", read(broken));
  }

  private static void write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}
