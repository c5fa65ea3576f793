/*
 * Builds a throwaway application folder holding a registry file, an entity file, a workflow file
 * and a text file under modules for product cc. It then runs the formatting tool for that product
 * over the folder and compares each file's text with what the tool should leave there.
 */
package com.elnovio.tools.xml;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FormatXMLResourcesToolTest {

  @Test
  public void formatsTheResourcesOfTheProductsModulesAndLeavesOtherFilesAlone() throws Exception {
    // Each run gets a fresh folder, so files from an earlier run cannot change what the tool
    // finds.
    File app = Files.createTempDirectory("app").toFile();
    // The registry file is written but its content is never checked afterwards.
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/cc/config/metadata/entity/Note.eti", "<entity entity=\"Note\" table=\"note\"><column type=\"text\" name=\"Body\"/></entity>");
    write(app, "modules/cc-test/config/workflow/Approve.xml", "<Workflow name=\"Approve\"><Step id=\"a\"/></Workflow>");
    String notes = "<PCF><Page id=\"Notes\"/></PCF>";
    // The tool must leave this file exactly as written, even though it holds XML and sits in the
    // page folder.
    write(app, "modules/cc/config/web/pcf/notes.txt", notes);

    String out = runIn(app, true, FormatXMLResourcesTool.class.getName(), "-productName", "cc");

    // The output must report that no registry class exists for cc, and the checks below show that
    // formatting still happens after that message.
    assertTrue(out, out.contains("Could not find registry class com.elnovio.tools.resources.CCXMLResourceRegistry."));
    // Multi-attribute elements get one attribute per line, sorted by name (name before type on
    // column), indented four spaces past the element. Children are indented two spaces, and an XML
    // declaration is added.
    assertEquals("<?xml version=\"1.0\"?>\n<entity\n    entity=\"Note\"\n    table=\"note\">\n"
        + "  <column\n      name=\"Body\"\n      type=\"text\"/>\n</entity>\n", read(app, "modules/cc/config/metadata/entity/Note.eti"));
    // An element with a single attribute keeps it on its own line, and files in the cc-test module
    // are formatted along with those in cc.
    assertEquals("<?xml version=\"1.0\"?>\n<Workflow name=\"Approve\">\n  <Step id=\"a\"/>\n</Workflow>\n",
        read(app, "modules/cc-test/config/workflow/Approve.xml"));
    assertEquals(notes, read(app, "modules/cc/config/web/pcf/notes.txt"));
  }
}
