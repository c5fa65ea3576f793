/*
 * Runs DisplayKeyDiffTool on an application whose en_US display keys come from two modules and
 * whose fr_FR keys come from the configuration module. It then reads the diff file written under
 * -destdir.
 */
package com.elnovio.tools.locale;

import static org.junit.Assert.assertEquals;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class DisplayKeyDiffToolTest {

  @Test
  public void writesTheKeysEachLanguageLacksAndTheKeysOnlyItHas() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("modules/base/config/locale/en_US/display.properties", "Web.Greeting=Hello {0}\nWeb.Bye=Goodbye\nWeb.Save=Save\n");
    app.write("modules/configuration/config/locale/en_US/display.properties", "Web.Save=Save now\n");
    app.write("modules/configuration/config/locale/fr_FR/display.properties", "Web.Greeting=Bonjour {0}\nWeb.Old=Vieux\n");

    // The en_US side merges base and configuration, and the configuration value wins, so Web.Save
    // reads "Save now". Web.Greeting exists in both languages and is left out. Each section is
    // sorted by key.
    DataModelApp.Run run = app.run(DisplayKeyDiffTool.class, "-destdir", "out");
    assertEquals(run.log, 0, run.exitCode);

    assertEquals("# Keys of en_US missing in fr_FR\nWeb.Bye=Goodbye\nWeb.Save=Save now\n"
        + "# Keys of fr_FR missing in en_US\nWeb.Old=Vieux\n", app.read("out/display_fr_FR_diff.properties"));
  }
}
