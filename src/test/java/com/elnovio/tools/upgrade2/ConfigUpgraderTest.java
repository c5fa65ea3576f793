/*
 * Each test lays out an old configuration, an empty active folder and a target folder, then starts
 * ConfigUpgraderMain with the target as working folder and reads the results back from the active
 * and target folders. Which step list runs follows from the layout: pom.xml modules with product
 * code ab, gwmodule.xml modules next to a 7.0.2 platform jar for cc and pc, and a modules.xml
 * layout whose list is named with -upgradeClass. Every list writes steps-results.txt into the
 * active folder, one line per step with its status and module, and several tests check that file
 * as well as the upgraded files.
 */
package com.elnovio.tools.upgrade2;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    // The base module also has a config.xml, which is upgraded separately from the configuration
    // module's.
    write(old, "modules/base/pom.xml", "<project><artifactId>base</artifactId></project>");
    write(old, "modules/base/product.properties", "product.code=ab\n");
    write(old, "modules/base/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n"
        + "  <param name=\"IdentifyQueryViaComments\" value=\"true\"/>\n</config>\n");
    // Modules and their order come from the poms: configuration depends on base by artifactId.
    write(old, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId>"
        + "<dependencies><dependency><artifactId>base</artifactId></dependency></dependencies></project>");
    // Both ShouldSynchUserRolesInLDAP params go, whatever their value, and the single
    // IdentifyQueryViaComments param is replaced; Keep must come through unchanged.
    write(old, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n"
        + "  <param name=\"IdentifyQueryViaComments\" value=\"true\"/>\n"
        + "  <param name=\"ShouldSynchUserRolesInLDAP\" value=\"true\"/>\n"
        + "  <param name=\"ShouldSynchUserRolesInLDAP\" value=\"false\"/>\n"
        + "  <param name=\"Keep\" value=\"1\"/>\n</config>\n");
    write(old, "modules/configuration/config/rules/Validation/ClaimRules.grs", "package rules.Validation\n");
    // A src folder in the configuration module, which the active copy must not contain.
    write(old, "modules/configuration/src/Left.java", "class Left {}\n");
    // app.name and app.release form the rules prefix: "AB" plus "9.0" with the dot turned into an
    // underscore gives AB9_0Rules.
    write(target, "version.properties", "app.name=AB\napp.release=9.0\n");
    write(target, "modules/base/product.properties", "product.code=ab\n");
    // An out-of-box rule that already sits in the target; step 1 moves it under AB9_0Rules and
    // rewrites its package.
    write(target, "modules/configuration/config/rules/Preupdate/PreRules.grs", "package rules.Preupdate\n\nclass PreRules {}\n");

    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "ab", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath());

    assertFalse(new File(active, "modules/configuration/src").exists());
    String config = read(active, "modules/configuration/config/config.xml");
    assertFalse(config, config.contains("ShouldSynchUserRolesInLDAP") || config.contains("\"IdentifyQueryViaComments\""));
    assertTrue(config, config.contains("<param name=\"Keep\" value=\"1\"/>")
        && config.contains("<param name=\"IdentifyQueryBuilderViaComments\" value=\"true\"/>")
        && config.contains("<param name=\"IdentifyORMLayerViaComments\" value=\"false\"/>"));
    // Each module's config.xml is upgraded on its own params.
    String baseConfig = read(active, "modules/base/config/config.xml");
    // The base module's file gets the same replacement although it has no other params.
    assertTrue(baseConfig, !baseConfig.contains("\"IdentifyQueryViaComments\"") && baseConfig.contains("\"IdentifyORMLayerViaComments\""));
    // The customer's old rule is copied into the target at its original path, byte for byte.
    assertEquals("package rules.Validation\n", read(target, "modules/configuration/config/rules/Validation/ClaimRules.grs"));
    // The moved rule is rewritten with the system line separator, so the expected text uses it
    // instead of "\n".
    assertEquals("package rules.AB9_0Rules.Preupdate" + System.lineSeparator() + System.lineSeparator() + "class PreRules {}" + System.lineSeparator(),
        read(target, "modules/configuration/config/rules/AB9_0Rules/Preupdate/PreRules.grs"));
    // The steps run in this order and are all reported under pl, although the files they change
    // sit in other modules.
    assertEquals("Step 1 of 3 completed [pl]: Adds all out-of-box rules under AB9_0Rules\n"
        + "Step 2 of 3 completed [pl]: Remove ShouldSynchUserRolesInLDAP elements in config.xml\n"
        + "Step 3 of 3 completed [pl]: Remove one config parameter for adding comments to MS-SQL statements in favor of two, more detailed parameters in config.xml\n",
        read(active, "steps-results.txt"));
  }

  @Test
  public void interactiveRunTakesEachPipedAnswerForItsOwnStep() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    write(old, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId></project>");
    write(old, "modules/configuration/product.properties", "product.code=ab\n");
    write(old, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n</config>\n");
    write(target, "version.properties", "app.name=AB\napp.release=9.0\n");
    write(target, "modules/configuration/product.properties", "product.code=ab\n");

    // Piped answers go one per line, first S then A; with two answers step 1 ends up skipped and
    // steps 2 and 3 still complete.
    String out = bash(target, Map.of(), 120, "printf 'S\\nA\\n' | " + javaCommand(ConfigUpgraderMain.class.getName(), "-appName", "ab",
        "-inputConfig", old.getPath(), "-activeConfig", active.getPath(), "-targetConfig", target.getPath(), "-interactive"));

    String results = read(active, "steps-results.txt");
    // Output and results are both in the message, so a failure shows the prompts as well as the
    // step lines.
    assertTrue(out + results, results.startsWith("WARNING: Step 1 of 3 skipped [pl]")
        && results.contains("Step 2 of 3 completed") && results.contains("Step 3 of 3 completed"));
  }

  @Test
  public void diamondListMovesTheDatabaseElementOutOfConfigXmlAndTheCCListUpgradesTheAggregateLimits() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    // A 7.0.2 platform jar together with gwmodule.xml files leads to the list whose steps touch
    // the database element and the aggregate limits below.
    writePlatformJar(old, "7.0.2");
    write(old, "modules/pl/gwmodule.xml", "<module name=\"pl\"/>");
    // Module dependencies here come from gwmodule.xml, chaining configuration to cc to pl.
    write(old, "modules/cc/gwmodule.xml", "<module name=\"cc\"><dependency name=\"pl\"/></module>");
    write(old, "modules/cc/product.properties", "product.code=cc\n");
    // The CostType extension adds two codes; only "expense" is named in the limits file below.
    write(old, "modules/cc/config/extensions/CostType.ttx", "<typelistextension name=\"CostType\">"
        + "<typecode code=\"expense\"/><typecode code=\"unused\"/></typelistextension>");
    // The code the limits file does not name, "unused", must come back as an ExclusionCriteria,
    // and the LimitUsedDef gains a default calculation criteria id, alcc1.
    write(old, "modules/cc/config/aggregatelimit/aggregatelimitused-config.xml", "<AggregateLimitUsedConfig><LimitUsedDef>"
        + "<AggLimitPolicyType code=\"auto\"/><AggLimitCostType code=\"claimcost\" calctype=\"TotalIncurredNet\"/>"
        + "<AggLimitCostType code=\"expense\" calctype=\"TotalIncurredNet\"/></LimitUsedDef></AggregateLimitUsedConfig>");
    write(old, "modules/configuration/gwmodule.xml", "<module name=\"configuration\"><dependency name=\"cc\"/></module>");
    // The database element leaves config.xml for database-config.xml: driver="dbcp" becomes a
    // dbcp-connection-pool child, jdbcURL and maxActive turn into jdbc-url and max-active
    // attributes, and the remaining attributes are written alphabetically.
    write(old, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">\n"
        + "  <param name=\"Keep\" value=\"1\"/>\n"
        + "  <database name=\"Main\" dbtype=\"oracle\" driver=\"dbcp\">\n"
        + "    <param name=\"jdbcURL\" value=\"jdbc:oracle:thin:@localhost:1521:x\"/>\n"
        + "    <param name=\"maxActive\" value=\"10\"/>\n"
        + "  </database>\n</config>\n");
    write(target, "modules/configuration/product.properties", "product.code=cc\n");

    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "cc", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath());

    String config = read(active, "modules/configuration/config/config.xml");
    assertTrue(config, config.contains("<param name=\"Keep\" value=\"1\"/>") && !config.contains("database"));
    String databaseConfig = read(active, "modules/configuration/config/database-config.xml");
    assertTrue(databaseConfig, databaseConfig.contains("<database dbtype=\"oracle\" name=\"Main\">")
        && databaseConfig.contains("<dbcp-connection-pool jdbc-url=\"jdbc:oracle:thin:@localhost:1521:x\" max-active=\"10\"/>"));
    String limits = read(active, "modules/cc/config/aggregatelimit/aggregatelimitused-config.xml");
    assertTrue(limits, limits.contains("<ExclusionCriteria excludeCostType=\"unused\"/>")
        && limits.contains("<LimitUsedDef aggLimitCalculationCriteriaDefault=\"alcc1\""));
    String results = read(active, "steps-results.txt");
    // Only the absence of any failed step is checked here.
    assertFalse(results, results.contains("failed"));
  }

  @Test
  public void bedrockListNamedByUpgradeClassMovesFilesToTheirCarbonPlacesAndUpgradesTheMetadata() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    // Platform release 1.0 with a modules.xml layout, and the step list chosen explicitly through
    // -upgradeClass.
    writePlatformJar(old, "1.0");
    // modules.xml names the target module and each module's dependencies in one file.
    write(old, "modules/modules.xml", "<modules target=\"configuration\"><module name=\"configuration\">"
        + "<dependency name=\"pl\"/></module><module name=\"pl\"/></modules>");
    write(old, "modules/pl/product.properties", "product.code=cc\n");
    // The step moves security-zones.xml from import to security and removes the old copy.
    write(old, "modules/configuration/config/import/security-zones.xml", "<zones/>\n");
    // The ".Check" mode suffix moves to the front of the name: ExchangeRateInputSet.Check.pcf
    // becomes CheckExchangeRateInputSet.pcf.
    write(old, "modules/configuration/config/web/pcf/claim/shared/ExchangeRateInputSet.Check.pcf", "<PCF/>\n");
    // The datamodel entity becomes Widget.eti with javaClass entity.Widget, and the decimal
    // column's size turns into a logicalSize column parameter.
    write(old, "modules/configuration/config/metadata/dm_cc_widgets.xml", "<datamodel package=\"entity\" module=\"cc/gen\">"
        + "<entity entity=\"Widget\" table=\"widget\" type=\"retireable\"><column name=\"Size\" type=\"decimal\" size=\"10\"/></entity></datamodel>");
    // The override for table widget is matched to entity Widget by table name and becomes a
    // column-override in Widget.etx.
    write(old, "modules/configuration/config/extensions/fieldvalidators.xml", "<FieldValidators>"
        + "<FieldValidatorOverride tablename=\"widget\" fieldname=\"Size\" validatorname=\"Money\"/></FieldValidators>");
    write(target, "modules/configuration/product.properties", "product.code=cc\n");

    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "cc", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath(),
        "-upgradeClass", "com.elnovio.tools.upgrade2.bedrock.BedrockToCarbonConfigUpgraderStepList");

    assertEquals("<zones/>\n", read(active, "modules/configuration/config/security/security-zones.xml"));
    assertFalse(new File(active, "modules/configuration/config/import/security-zones.xml").exists());
    assertTrue(new File(active, "modules/configuration/config/web/pcf/claim/shared/CheckExchangeRateInputSet.pcf").exists());
    String entity = read(active, "modules/configuration/config/metadata/Widget.eti");
    assertTrue(entity, entity.contains("javaClass=\"entity.Widget\"") && entity.contains("<columnParam name=\"logicalSize\" value=\"10\"/>"));
    String extension = read(active, "modules/configuration/config/extensions/Widget.etx");
    assertTrue(extension, extension.contains("<column-override name=\"Size\">") && extension.contains("<columnParam name=\"validator\" value=\"Money\"/>"));
    String results = read(active, "steps-results.txt");
    assertTrue(results, results.contains("completed [pl]: Renames the two modes of ExchangeRateInputSet.pcf"));
  }

  @Test
  public void bedrockListMovesEveryDataTypesElementKeepsUnknownWorkQueuesAndPrefixesEachModulesRulesOnce() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    File target = tmp.newFolder("target");
    writePlatformJar(old, "1.0");
    write(old, "modules/modules.xml", "<modules target=\"configuration\"><module name=\"configuration\">"
        + "<dependency name=\"cc\"/></module><module name=\"cc\"><dependency name=\"pl\"/></module><module name=\"pl\"/></modules>");
    write(old, "modules/pl/product.properties", "product.code=cc\n");
    // Two separate DataTypes elements; both of their DataType entries must be moved, not just the
    // first.
    write(old, "modules/configuration/config/fieldvalidators/fieldvalidators.xml", "<FieldValidators>"
        + "<DataTypes><DataType name=\"A\"/></DataTypes><DataTypes><DataType name=\"B\"/></DataTypes></FieldValidators>");
    // A work queue the step list has no mapping for must still be carried into work-queue.xml.
    write(old, "modules/configuration/config/config.xml", "<config><work-queue name=\"Custom\"><worker instances=\"1\"/></work-queue></config>");
    // CC and 8.0 give the CC8_0Rules prefix used below.
    write(target, "version.properties", "app.name=CC\napp.release=8.0\n");
    write(target, "modules/configuration/product.properties", "product.code=cc\n");
    // Rules from pl and cc in the target end up together in the configuration module, each with
    // its package prefixed a single time.
    write(target, "modules/pl/config/rules/rules/Preupdate/PlRules.grs", "package rules.Preupdate\n");
    write(target, "modules/cc/config/rules/rules/Validation/CcRules.grs", "package rules.Validation\n");

    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "cc", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath(),
        "-upgradeClass", "com.elnovio.tools.upgrade2.bedrock.BedrockToCarbonConfigUpgraderStepList");

    String validators = read(active, "modules/configuration/config/fieldvalidators/fieldvalidators.xml");
    assertFalse(validators, validators.contains("DataType"));
    String dataTypes = read(active, "modules/configuration/config/fieldvalidators/datatypes.xml");
    assertTrue(dataTypes, dataTypes.contains("\"A\"") && dataTypes.contains("\"B\""));
    String queues = read(active, "modules/configuration/config/workqueue/work-queue.xml");
    assertTrue(queues, queues.contains("name=\"Custom\""));
    String rules = "modules/configuration/config/rules/rules/CC8_0Rules/";
    assertEquals("package rules.CC8_0Rules.Preupdate" + System.lineSeparator(), read(target, rules + "Preupdate/PlRules.grs"));
    assertEquals("package rules.CC8_0Rules.Validation" + System.lineSeparator(), read(target, rules + "Validation/CcRules.grs"));
  }

  @Test
  public void pcDiamondListMovesCovTermLimitsAndAddsTheDefaultCurrencyToTheProductModel() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    // A money cov term with a minimum and a default, to be split into per-currency limits.
    writePCDiamondConfig(old, "<DirectCovTermPattern public-id=\"limit\" valueType=\"money\" minVal=\"1000\" defaultValue=\"5000\"/>");

    runPCUpgrade(old, active);

    String results = read(active, "steps-results.txt");
    assertFalse(results, results.contains("failed"));
    String productModel = "modules/configuration/config/resources/productmodel/";
    String coverage = read(active, productModel + "coveragepatterns/BuildingCov.xml");
    // The limit values move into a Limits child keyed by the default currency: public id "limit"
    // plus "EUR" gives limitEUR, with attributes in alphabetical order.
    assertTrue(coverage, coverage.contains("<DirectCovTermPattern\n        public-id=\"limit\"\n        valueType=\"money\">\n      <Limits>")
        && coverage.contains("currency=\"EUR\"\n            defaultValue=\"5000\"\n            minVal=\"1000\"\n            public-id=\"limitEUR\"/>"));
    String line = read(active, productModel + "policylinepatterns/BuildingLine.xml");
    // The line pattern gets the default currency as an available coverage currency with public id
    // BuildingLine plus EUR.
    assertTrue(line, line.contains("<AvailableCoverageCurrency\n        currency=\"EUR\"\n        public-id=\"BuildingLineEUR\"/>"));
    String questions = read(active, productModel + "questionsets/BuildingQuestions.xml");
    // The question's default "01/02/2012" is read with the locale's MM/dd/yyyy and rewritten as
    // 2012-01-02 00:00:00.000.
    assertTrue(questions, questions.contains("defaultAnswer=\"2012-01-02 00:00:00.000\""));
  }

  @Test
  public void pcDiamondCurrencyStepsFailOnACovTermWithoutValueTypeAndTheOtherStepsGoOn() throws Exception {
    File old = tmp.newFolder("old");
    File active = tmp.newFolder("active");
    // The cov term has no valueType, which the currency steps need.
    writePCDiamondConfig(old, "<DirectCovTermPattern public-id=\"limit\" minVal=\"1000\"/>");

    runPCUpgrade(old, active);

    String results = read(active, "steps-results.txt");
    // The failed line names the step and the exception with its message.
    assertTrue(results, results.contains("failed [pc]: Include system default Currency as an available Coverage Currency for a PolicyLinePattern"
        + " (java.lang.IllegalStateException: ValueType needs to be set on one or more cov terms)"));
    // The cov term is left as it was, so the failing step did not write a half-moved term.
    assertTrue(read(active, "modules/configuration/config/resources/productmodel/coveragepatterns/BuildingCov.xml").contains("minVal=\"1000\""));
    // The date step still runs after the currency failure.
    assertTrue(read(active, "modules/configuration/config/resources/productmodel/questionsets/BuildingQuestions.xml")
        .contains("defaultAnswer=\"2012-01-02 00:00:00.000\""));
  }

  /** A 7.x PC configuration: the locale's date pattern in pc, the currency and a product model in configuration. */
  private static void writePCDiamondConfig(File old, String directCovTerm) throws Exception {
    // The pc module holds the locale's date pattern; configuration holds
    // DefaultApplicationCurrency and the product model.
    writePlatformJar(old, "7.0.2");
    write(old, "modules/pl/gwmodule.xml", "<module name=\"pl\"/>");
    write(old, "modules/pc/gwmodule.xml", "<module name=\"pc\"><dependency name=\"pl\"/></module>");
    write(old, "modules/pc/product.properties", "product.code=pc\n");
    write(old, "modules/pc/config/config.xml", "<config xmlns=\"http://elnovio.com/config\"/>");
    write(old, "modules/pc/config/locale/localization.xml", "<Localization xmlns=\"http://elnovio.com/localization\">"
        + "<GWLocale code=\"en_US\"><DateFormat short=\"MM/dd/yyyy\"/></GWLocale></Localization>");
    new File(old, "modules/pc/config/metadata").mkdirs();
    new File(old, "modules/pc/config/extensions").mkdirs();
    write(old, "modules/configuration/gwmodule.xml", "<module name=\"configuration\"><dependency name=\"pc\"/></module>");
    write(old, "modules/configuration/config/config.xml", "<config xmlns=\"http://elnovio.com/config\">"
        + "<param name=\"DefaultApplicationCurrency\" value=\"EUR\"/></config>");
    String productModel = "modules/configuration/config/resources/productmodel/";
    write(old, productModel + "coveragepatterns/BuildingCov.xml", "<CoveragePattern public-id=\"BuildingCov\"><CovTerms>"
        + directCovTerm + "</CovTerms></CoveragePattern>");
    write(old, productModel + "policylinepatterns/BuildingLine.xml", "<PolicyLinePattern public-id=\"BuildingLine\"/>");
    write(old, productModel + "questionsets/BuildingQuestions.xml", "<QuestionSet public-id=\"qs\"><Questions>"
        + "<Question public-id=\"q1\" questionType=\"date\" defaultAnswer=\"01/02/2012\"/></Questions></QuestionSet>");
  }

  /**
   * The target carries only product.properties with code pc, which must match -appName; the active
   * folder is passed in so the caller can read it afterwards.
   */
  private void runPCUpgrade(File old, File active) throws Exception {
    File target = tmp.newFolder("target");
    write(target, "modules/configuration/product.properties", "product.code=pc\n");
    runIn(target, true, ConfigUpgraderMain.class.getName(), "-appName", "pc", "-inputConfig", old.getPath(),
        "-activeConfig", active.getPath(), "-targetConfig", target.getPath());
  }

  /** The platform library of a Diamond or Carbon folder, which names its platform version. */
  private static void writePlatformJar(File app, String release) throws Exception {
    // The jar name and its version entry are what the upgrader reads to get the platform release.
    File jar = new File(app, "modules/pl/lib/gw-pl.jar");
    jar.getParentFile().mkdirs();
    // Closing the stream writes the zip's central directory; without it the jar could not be read
    // as a zip.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("gw-pl-version.properties"));
      out.write(("platform.release=" + release + "\n").getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void refusesAConfigurationOfAnotherApplication() throws Exception {
    File old = tmp.newFolder("old");
    write(old, "modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId></project>");
    // The old folder declares cc while -appName says ab, so the run must stop before any step.
    write(old, "modules/configuration/product.properties", "product.code=cc\n");
    File target = tmp.newFolder("target");
    write(target, "modules/configuration/product.properties", "product.code=ab\n");

    // The false flag and the returned output are used here to see the refusal message.
    String out = runIn(target, false, ConfigUpgraderMain.class.getName(), "-appName", "ab", "-inputConfig", old.getPath(),
        "-activeConfig", tmp.newFolder("active").getPath(), "-targetConfig", target.getPath());

    // The message names the found code, the old folder's path and the expected code.
    assertTrue(out, out.contains("Unexpected application name: cc in " + old.getPath() + ", expected: ab"));
  }
}
