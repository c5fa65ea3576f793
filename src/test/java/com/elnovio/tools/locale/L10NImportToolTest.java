/*
 * Starts from the localized application of L10NExportToolTest, imports a fr_FR file from the "in"
 * folder with L10NImportTool, and checks how its entries end up in the configuration module's
 * properties and workflow files.
 */
package com.elnovio.tools.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class L10NImportToolTest {

  @Test
  public void mergesTheTranslationsIntoTheConfigurationModule() throws Exception {
    DataModelApp app = L10NExportToolTest.localizedApp();
    // Translates one display key, one existing typecode and the workflow step. It also translates
    // one typecode, "gone", that ClaimState lacks.
    app.write("in/fr.properties", "Web.Save=Enregistrer\nTypeKey.ClaimState.closed=Clos\nTypeKey.ClaimState.gone=Parti\n"
        + "Workflow.ClaimFlow\u20241.Review.Step=Examiner\n");

    DataModelApp.Run run = app.run(L10NImportTool.class, "-importFile", "fr.properties", "-importLocale", "fr_FR", "-importDir", "in");
    assertEquals(run.log, 0, run.exitCode);

    String locale = "modules/configuration/config/locale/fr_FR/";
    // Comment lines are stripped before comparing. Imported entries are merged with the ones
    // already there, and each file comes back sorted by key.
    assertEquals("Web.Save=Enregistrer\nWeb.Title=Sinistre\n", app.read(locale + "display.properties").replaceAll("#.*\n", ""));
    assertEquals("TypeKey.ClaimState.closed=Clos\nTypeKey.ClaimState.open=Ouvert\n"
        + "TypeKeyDescription.ClaimState.closed=Fini\nTypeKeyDescription.ClaimState.open=En cours\n",
        app.read(locale + "typelist.properties").replaceAll("#.*\n", ""));
    // The unknown typecode is logged and left out of typelist.properties.
    assertTrue(run.log, run.log.contains("Invalid typekey TypeKey.ClaimState.gone"));
    // The workflow file from the base module is written into the configuration module, with the
    // fr_FR localization added after the en_US one.
    assertTrue(app.read("modules/configuration/config/workflow/ClaimFlow.1.xml").contains(
        "<StepLocalization locale=\"en_US\" name=\"Review claim\"/>\n    <StepLocalization locale=\"fr_FR\" name=\"Examiner\"/>"));
  }
}
