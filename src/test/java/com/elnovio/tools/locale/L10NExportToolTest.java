/*
 * Builds a small application with en_US and fr_FR display and typelist properties plus a workflow
 * step, then runs L10NExportTool for fr_FR. It checks the content of the export file, and that a
 * missing destination folder makes the tool fail.
 */
package com.elnovio.tools.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class L10NExportToolTest {

  /** An application with the languages en_US (the default) and fr_FR, and one workflow step. */
  static DataModelApp localizedApp() throws Exception {
    // The export also holds TypeKey.ClaimState.closed=Closed, which this method never writes. That
    // entry therefore comes with the application DataModelApp creates.
    DataModelApp app = new DataModelApp();
    app.write("modules/configuration/config/locale/en_US/display.properties", "Web.Title=Claim\nWeb.Save=Save\n");
    app.write("modules/configuration/config/locale/fr_FR/display.properties", "Web.Title=Sinistre\n");
    app.write("modules/configuration/config/locale/en_US/typelist.properties", "TypeKey.ClaimState.open=Open\n");
    app.write("modules/configuration/config/locale/fr_FR/typelist.properties",
        "TypeKey.ClaimState.open=Ouvert\nTypeKeyDescription.ClaimState.open=En cours\nTypeKeyDescription.ClaimState.closed=Fini\n");
    app.write("modules/base/config/workflow/ClaimFlow.1.xml", "<Workflow subtype=\"ClaimFlow\" version=\"1\">"
        + "<Step id=\"Review\"><StepLocalization locale=\"en_US\" name=\"Review claim\"/></Step></Workflow>");
    return app;
  }

  @Test
  public void writesTheUntranslatedEntriesInTheDefaultLanguageThenTheTranslatedOnes() throws Exception {
    DataModelApp app = localizedApp();

    DataModelApp.Run run = app.run(L10NExportTool.class, "-exportLocale", "fr_FR", "-destDir", ".", "-exportFile", "fr.properties");
    assertEquals(run.log, 0, run.exitCode);

    // The untranslated section holds the default-language values and the translated section holds
    // fr_FR's own entries, including descriptions only fr_FR has. Each section is sorted and the
    // file ends with two blank lines. The replaceAll drops comment lines starting with a
    // capitalised three-letter word, while the lowercase section headers stay.
    assertEquals("#untranslated keys\nTypeKey.ClaimState.closed=Closed\nWeb.Save=Save\n"
        + "Workflow.ClaimFlow\u20241.Review.Step=Review claim\n#already translated\nTypeKey.ClaimState.open=Ouvert\n"
        + "TypeKeyDescription.ClaimState.closed=Fini\nTypeKeyDescription.ClaimState.open=En cours\nWeb.Title=Sinistre\n\n\n",
        app.read("fr.properties").replaceAll("#[A-Z][a-z]{2} .*\n", ""));
  }

  @Test
  public void failsWhenTheDestinationDirectoryIsMissing() throws Exception {
    DataModelApp app = localizedApp();

    // The only change from the passing run is a -destDir that does not exist, and the tool must
    // then exit with a non-zero code.
    DataModelApp.Run run = app.run(L10NExportTool.class, "-exportLocale", "fr_FR", "-destDir", "missing", "-exportFile", "fr.properties");
    assertNotEquals(run.log, 0, run.exitCode);
  }
}
