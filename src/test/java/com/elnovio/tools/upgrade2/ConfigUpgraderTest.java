package com.elnovio.tools.upgrade2;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.upgrade2.emerald.ABEmeraldToEmeraldConfigUpgraderStepList;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the emerald step list of the AB application over a small configuration, as the upgrader's
 * main class hands it to ConfigUpgrader (whose application configurations wait for the module
 * parsers): the active tree is the copied customer configuration, the target the new one.
 */
public class ConfigUpgraderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final String _userDir = System.getProperty("user.dir");

  @After
  public void restoreUserDir() {
    System.setProperty("user.dir", _userDir);
  }

  /** The modules of an application folder, the configuration module first. */
  private static IAppConfig appConfig(File root) {
    TDirectory dir = TFileFactory.physicalDir(root);
    List<TDirectory> modules = Arrays.asList(dir.dir("modules/configuration"), dir.dir("modules/base"));
    return new IAppConfig() {
      public List<TDirectory> getModules() {
        return modules;
      }

      public TDirectory getRoot() {
        return dir;
      }

      public String getPlatformCodename() {
        return "Emerald";
      }
    };
  }

  @Test
  public void upgradesConfigXmlAndMovesTheRulesIntoTheTargetBesideItsOutOfBoxRules() throws Exception {
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    write(active, "version.properties", "app.name=AB\napp.release=8.0\n");
    write(active, "modules/base/config/config.xml", "<config xmlns=\"http://elnovio.com/config\"/>\n");
    write(active, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n"
        + "  <param name=\"IdentifyQueryViaComments\" value=\"true\"/>\n"
        + "  <param name=\"ShouldSynchUserRolesInLDAP\" value=\"true\"/>\n"
        + "  <param name=\"Keep\" value=\"1\"/>\n</config>\n");
    write(active, "modules/configuration/config/rules/Validation/ClaimRules.grs", "package rules.Validation\n");
    write(target, "modules/base/config/config.xml", "<config/>\n");
    write(target, "modules/configuration/config/rules/Preupdate/PreRules.grs", "package rules.Preupdate\n\nclass PreRules {}\n");
    System.setProperty("user.dir", active.getPath());

    new ConfigUpgrader("ab", appConfig(active), appConfig(target), new ABEmeraldToEmeraldConfigUpgraderStepList(), RunSkip.DEFAULT).execute();

    String config = read(active, "modules/configuration/config/config.xml");
    assertFalse(config, config.contains("ShouldSynchUserRolesInLDAP") || config.contains("\"IdentifyQueryViaComments\""));
    assertTrue(config, config.contains("<param name=\"Keep\" value=\"1\"/>")
        && config.contains("<param name=\"IdentifyQueryBuilderViaComments\" value=\"true\"/>")
        && config.contains("<param name=\"IdentifyORMLayerViaComments\" value=\"false\"/>"));
    assertEquals("package rules.Validation\n", read(target, "modules/configuration/config/rules/Validation/ClaimRules.grs"));
    assertEquals("package rules.AB8_0Rules.Preupdate" + System.lineSeparator() + System.lineSeparator() + "class PreRules {}" + System.lineSeparator(),
        read(target, "modules/configuration/config/rules/AB8_0Rules/Preupdate/PreRules.grs"));
    assertEquals("Step 1 of 3 completed [pl]: Adds all out-of-box rules under AB8_0Rules\n"
        + "Step 2 of 3 completed [pl]: Remove ShouldSynchUserRolesInLDAP elements in config.xml\n"
        + "Step 3 of 3 completed [pl]: Remove one config parameter for adding comments to MS-SQL statements in favor of two, more detailed parameters in config.xml\n",
        read(active, "steps-results.txt"));
  }
}
