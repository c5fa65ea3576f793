/*
 * Runs ResourceVerifierMain on a temporary application made of small Gosu classes and checks the
 * problems it reports. app() writes the files every run needs plus the demo classes given to it.
 * The first test selects the PCF and annotation verifiers. It expects one error or warning per
 * faulty class, and a summary per verifier naming the classes that failed it. The second test
 * expects a misspelt verifier name to be refused.
 */
package com.elnovio.tools.typesystem;

import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceVerifierMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Takes pairs of simple class name and source body, writing each body to demo/<name>.gs after a
   * package demo line. An odd count makes classes[i + 1] throw.
   */
  private File app(String... classes) throws Exception {
    File app = tmp.getRoot();
    write(app, "version.properties", "app.code=zz\n");
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    // This key gives the message for a @Distributed class without a startable plugin, and {0}
    // becomes the class name, as in the Loner line below.
    write(app, "modules/configuration/config/locale/en_US/display.properties",
        "Tools.AnnontationValidator.DistributedNotOnStartable={0} is @Distributed, but no startable plugin\n");
    for (int i = 0; i < classes.length; i += 2) {
      write(app, "modules/configuration/gsrc/demo/" + classes[i] + ".gs", "package demo\n\n" + classes[i + 1]);
    }
    return app;
  }

  @Test
  public void reportsTheGosuClassesWhoseAnnotationsOrTypesAreWrong() throws Exception {
    File app = app(
        "Calculator", "uses gw.api.server.AvailabilityLevel\n\n@gw.xml.ws.annotation.WsiWebService\nclass Calculator {\n"
            + "  @gw.xml.ws.annotation.WsiAvailability(AvailabilityLevel.STARTING)\n  function add(a : int, b : int) : int { return a + b }\n}\n",
        "Helper", "class Helper {\n  @gw.xml.ws.annotation.WsiPermissions\n  function help() : String { return \"x\" }\n}\n",
        "Loner", "@gw.lang.Distributed\nclass Loner {\n}\n",
        "Starter", "@gw.api.server.Availability(STARTING)\n@gw.lang.Distributed\nclass Starter implements gw.api.startable.IStartablePlugin {\n}\n",
        "Parcel", "@gw.xml.ws.annotation.WsiExportable\nclass Parcel {\n  var _weight : int as Weight\n  var _content : Object as Content\n}\n",
        "Cage", "class Cage {\n  var _keeper : Keeper\n}\n");

    // Type names are matched regardless of case and surrounding spaces, so "PCF, annotation"
    // selects PCF and Annotation.
    String out = runIn(app, false, ResourceVerifierMain.class.getName(), "-resourceTypes", "PCF, annotation");

    // Cage uses the undefined type Keeper and fails to compile, so it appears in the PCF
    // verifier's summary.
    assertTrue(out, out.contains("ERROR demo.Cage - gw.lang.parser.exceptions.ErrantGosuClassException"));
    assertTrue(out, out.contains("ERROR demo.Cage: Gosu class demo.Cage has errors:\n  line 4: Could not resolve type Keeper"));
    assertTrue(out, out.contains("PCFResourceVerifier: [demo.Cage]"));
    // Availability while the server starts is only a warning, both for a method (Calculator.add)
    // and for a class (Starter). That is why Starter is absent from the AnnotationsVerifier
    // summary.
    assertTrue(out, out.contains("WARN demo.Calculator#add(int, int) asks to be available while the server starts"));
    assertTrue(out, out.contains("ERROR demo.Helper#help is not a web service, so it cannot be annotated @gw.xml.ws.annotation.WsiPermissions"));
    assertTrue(out, out.contains("ERROR demo.Loner is @Distributed, but no startable plugin"));
    assertTrue(out, out.contains("ERROR demo.Parcel.Content has type java.lang.Object, which has no XML form"));
    assertTrue(out, out.contains("WARN demo.Starter asks to be available while the server starts"));
    assertTrue(out, out.contains("AnnotationsVerifier: [demo.Helper, demo.Loner, demo.Parcel]"));
    // Workflow was not selected, so its validator does not run.
    assertFalse(out, out.contains("WorkflowValidator"));
  }

  @Test
  public void refusesAnUnknownResourceType() throws Exception {
    String out = runIn(app(), false, ResourceVerifierMain.class.getName(), "-resourceTypes", "pcf,annotaton");

    // Only the misspelt name is refused, while lower-case pcf is accepted, and the message lists
    // the valid types.
    assertTrue(out, out.contains("Illegal types [annotaton] specified, valid types are [Annotation, GxModel, PCF, RestIView, Workflow]"));
  }
}
