/*
 * Runs DataModelFileFormatter on an entity file of a DataModelApp and checks the result on disk.
 * The first test writes Note.eti with its children in index, foreignkey, column order. It expects
 * the file rewritten with an XML declaration, its attributes in a fixed order, and its children
 * sorted as column, foreignkey, index because of -sortNodes. The second test expects a name
 * without a data model extension to be refused with a nonzero exit and no file changed.
 */
package com.elnovio.tools.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class DataModelFileFormatterTest {

  @Test
  public void laysOutTheEntityFileWithItsFieldsAndAttributesInTheirOrder() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("modules/base/config/metadata/entity/Note.eti", "<entity type=\"editable\" table=\"note\" entity=\"Note\">"
        + "<index name=\"note_claim\"><indexcol name=\"Claim\"/></index><foreignkey fkentity=\"Claim\" name=\"Claim\"/>"
        + "<column type=\"varchar\" name=\"Body\" nullok=\"true\"><columnParam name=\"size\" value=\"200\"/></column></entity>");

    DataModelApp.Run run = app.run(DataModelFileFormatter.class, "-productName", "base", "-dmFilename", "Note.eti", "-sortNodes");
    assertEquals(run.log, 0, run.exitCode);

    // An element with one attribute keeps it on the tag line, as index and indexcol show. An
    // element with more puts each attribute on its own line, four spaces deeper than the tag, with
    // entity or name first: type, name, nullok becomes name, type, nullok.
    assertEquals("<?xml version=\"1.0\"?>\n<entity\n    entity=\"Note\"\n    type=\"editable\"\n    table=\"note\">\n"
        + "  <column\n      name=\"Body\"\n      type=\"varchar\"\n      nullok=\"true\">\n"
        + "    <columnParam\n        name=\"size\"\n        value=\"200\"/>\n  </column>\n"
        + "  <foreignkey\n      name=\"Claim\"\n      fkentity=\"Claim\"/>\n"
        + "  <index name=\"note_claim\">\n    <indexcol name=\"Claim\"/>\n  </index>\n</entity>\n",
        app.read("modules/base/config/metadata/entity/Note.eti"));
  }

  @Test
  public void refusesAFileNameThatIsNoDataModelFileAndLeavesTheFilesAlone() throws Exception {
    DataModelApp app = new DataModelApp();
    // The file as DataModelApp first provides it, so the comparison after the refused run catches
    // any write.
    String before = app.read("modules/base/config/metadata/entity/Note.eti");

    DataModelApp.Run run = app.run(DataModelFileFormatter.class, "-productName", "base", "-dmFilename", "Note.xml");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("dmFilename (Note.xml) must specify a data model file"));
    assertEquals(before, app.read("modules/base/config/metadata/entity/Note.eti"));
  }
}
