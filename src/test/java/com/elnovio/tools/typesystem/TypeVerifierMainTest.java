/*
 * Runs TypeVerifierMain on an application with one valid and one broken Gosu class and two PCF
 * files checked against a small schema. It expects errors for the broken class and for the PCF the
 * schema refuses. The summary after the verification line must name both of these and neither
 * valid one.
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

public class TypeVerifierMainTest {
  /**
   * The schema location climbs four folders from config/web/pcf up to modules, where pcf.xsd is
   * written.
   */
  private static final String SCHEMA_LOCATION = "<PCF xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
      + "xsi:noNamespaceSchemaLocation=\"../../../../pcf.xsd\">";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listsTheInvalidGosuClassesAndThePCFFilesTheirSchemaRefuses() throws Exception {
    File app = tmp.getRoot();
    write(app, "version.properties", "app.code=zz\n");
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/configuration/gsrc/zoo/Lion.gs", "package zoo\n\nclass Lion {\n}\n");
    write(app, "modules/configuration/gsrc/zoo/Cage.gs", "package zoo\n\nclass Cage {\n  var _keeper : Keeper\n}\n");
    // Screen allows only a required id attribute, so the title attribute on CageScreen breaks the
    // schema.
    write(app, "modules/pcf.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
        + "  <xs:element name=\"PCF\"><xs:complexType><xs:sequence>\n"
        + "    <xs:element name=\"Screen\" maxOccurs=\"unbounded\"><xs:complexType>\n"
        + "      <xs:attribute name=\"id\" type=\"xs:string\" use=\"required\"/>\n"
        + "    </xs:complexType></xs:element>\n"
        + "  </xs:sequence></xs:complexType></xs:element>\n</xs:schema>\n");
    write(app, "modules/configuration/config/web/pcf/LionScreen.pcf", SCHEMA_LOCATION + "\n  <Screen id=\"LionScreen\"/>\n</PCF>\n");
    write(app, "modules/configuration/config/web/pcf/CageScreen.pcf", SCHEMA_LOCATION + "\n  <Screen id=\"CageScreen\" title=\"Cage\"/>\n</PCF>\n");

    String out = runIn(app, false, TypeVerifierMain.class.getName());

    assertTrue(out, out.contains("CageScreen.pcf:2: cvc-complex-type.3.2.2: Attribute 'title' is not allowed to appear in element 'Screen'."));
    // Only the text after the summary heading is checked, because the error lines above it already
    // name CageScreen. ZZ is app.code in upper case.
    String summary = out.substring(out.indexOf("verification complete for ZZ - some types have errors:"));
    assertTrue(out, summary.contains(new File(app, "modules/configuration/config/web/pcf/CageScreen.pcf").getPath() + "\n"));
    assertTrue(out, summary.contains("INFO zoo.Cage\n"));
    assertFalse(out, summary.contains("LionScreen") || summary.contains("zoo.Lion"));
  }
}
