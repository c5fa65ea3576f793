package com.elnovio.tools.upgrade2;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the upgrader in the new application's folder on a small old configuration (modules read
 * from their poms): the AB emerald step list runs over the copy in the active folder.
 */
public class ConfigUpgraderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void upgradesConfigXmlAndMovesTheRulesIntoTheTargetBesideItsOutOfBoxRules() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    write(old, "modules/base/pom.xml", "<project><artifactId>base</artifactId></project>");
    write(old, "modules/base/product.properties", "product.code=ab\n");
    write(old, "modules/base/config/config.xml", "<config xmlns=\"http://elnovio.com/config\"/>\n");
    write(old, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId>"
        + "<dependencies><dependency><artifactId>base</artifactId></dependency></dependencies></project>");
    write(old, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n"
        + "  <param name=\"IdentifyQueryViaComments\" value=\"true\"/>\n"
        + "  <param name=\"ShouldSynchUserRolesInLDAP\" value=\"true\"/>\n"
        + "  <param name=\"Keep\" value=\"1\"/>\n</config>\n");
    write(old, "modules/configuration/config/rules/Validation/ClaimRules.grs", "package rules.Validation\n");
    write(old, "modules/configuration/src/Left.java", "class Left {}\n");
    write(target, "version.properties", "app.name=AB\napp.release=9.0\n");
    write(target, "modules/base/product.properties", "product.code=ab\n");
    write(target, "modules/configuration/config/rules/Preupdate/PreRules.grs", "package rules.Preupdate\n\nclass PreRules {}\n");

    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "ab", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath());

    assertFalse(new File(active, "modules/configuration/src").exists());
    String config = read(active, "modules/configuration/config/config.xml");
    assertFalse(config, config.contains("ShouldSynchUserRolesInLDAP") || config.contains("\"IdentifyQueryViaComments\""));
    assertTrue(config, config.contains("<param name=\"Keep\" value=\"1\"/>")
        && config.contains("<param name=\"IdentifyQueryBuilderViaComments\" value=\"true\"/>")
        && config.contains("<param name=\"IdentifyORMLayerViaComments\" value=\"false\"/>"));
    assertEquals("package rules.Validation\n", read(target, "modules/configuration/config/rules/Validation/ClaimRules.grs"));
    assertEquals("package rules.AB9_0Rules.Preupdate" + System.lineSeparator() + System.lineSeparator() + "class PreRules {}" + System.lineSeparator(),
        read(target, "modules/configuration/config/rules/AB9_0Rules/Preupdate/PreRules.grs"));
    assertEquals("Step 1 of 3 completed [pl]: Adds all out-of-box rules under AB9_0Rules\n"
        + "Step 2 of 3 completed [pl]: Remove ShouldSynchUserRolesInLDAP elements in config.xml\n"
        + "Step 3 of 3 completed [pl]: Remove one config parameter for adding comments to MS-SQL statements in favor of two, more detailed parameters in config.xml\n",
        read(active, "steps-results.txt"));
  }

  @Test
  public void refusesAConfigurationOfAnotherApplication() throws Exception {
    File old = tmp.newFolder("old");
    write(old, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId></project>");
    write(old, "modules/configuration/product.properties", "product.code=cc\n");
    File target = tmp.newFolder("target");
    write(target, "modules/configuration/product.properties", "product.code=ab\n");

    String out = runIn(target, false, ConfigUpgraderMain.class.getName(), "-appName", "ab", "-inputConfig", old.getPath(),
        "-activeConfig", tmp.newFolder("active").getPath(), "-targetConfig", target.getPath());

    assertTrue(out, out.contains("Unexpected application name: cc in " + old.getPath() + ", expected: ab"));
  }
}
