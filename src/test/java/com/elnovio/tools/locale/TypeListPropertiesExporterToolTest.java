/*
 * Runs the typelist exporter in its own JVM inside a fresh data-model application folder, then
 * reads the typelist properties file it leaves behind. One test seeds an entry and adds a second
 * typelist, one names an undefined language, and one omits the language option.
 */
package com.elnovio.tools.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class TypeListPropertiesExporterToolTest {

  @Test
  public void writesEachTypecodesNameAndDescriptionKeepingTheEntriesAlreadyThere() throws Exception {
    DataModelApp app = new DataModelApp();
    // The seeded value "Opened" must survive, although the typecode's own name is "Open".
    app.write("modules/configuration/config/locale/en_US/typelist.properties", "TypeKey.ClaimState.open=Opened\n");
    // NoteKind's typecode has no desc, so its description key is expected with an empty value.
    app.write("modules/base/config/metadata/typelist/NoteKind.tti", "<typelist name=\"NoteKind\"><typecode code=\"memo\" name=\"Memo\"/></typelist>");

    DataModelApp.Run run = app.run(TypeListPropertiesExporterTool.class, "-exportLanguage", "en_US");
    assertEquals(run.log, 0, run.exitCode);

    String properties = app.read("modules/configuration/config/locale/en_US/typelist.properties");
    // The entries come sorted: every TypeKey line before every TypeKeyDescription line, and
    // ClaimState before NoteKind within each group; endsWith leaves whatever precedes them
    // unchecked.
    assertTrue(properties, properties.endsWith("TypeKey.ClaimState.closed=Closed\nTypeKey.ClaimState.open=Opened\nTypeKey.NoteKind.memo=Memo\n"
        + "TypeKeyDescription.ClaimState.closed=Done\nTypeKeyDescription.ClaimState.open=Being worked on\nTypeKeyDescription.NoteKind.memo=\n"));
  }

  @Test
  public void stopsAtALanguageThatNoLocaleFolderDefines() throws Exception {
    DataModelApp app = new DataModelApp();

    DataModelApp.Run run = app.run(TypeListPropertiesExporterTool.class, "-exportLanguage", "xx_XX");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("Specified language: xx_XX was not defined"));
    // A failed run must leave no file behind for that language.
    assertFalse(new java.io.File(app.dir.toFile(), "modules/configuration/config/locale/xx_XX/typelist.properties").exists());
  }

  @Test
  public void writesTheDefaultLanguageWithoutTheLanguageOption() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("modules/configuration/config/locale/en_US/typelist.properties", "TypeKey.ClaimState.open=Opened\n");

    DataModelApp.Run run = app.run(TypeListPropertiesExporterTool.class);
    assertEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, app.read("modules/configuration/config/locale/en_US/typelist.properties").contains("TypeKey.ClaimState.closed=Closed\n"));
  }
}
