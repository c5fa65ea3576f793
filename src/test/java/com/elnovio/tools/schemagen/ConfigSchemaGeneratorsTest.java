/*
 * Runs each configuration schema generator in a fresh application folder. The XSD it writes then
 * validates a sample document, and a variant with one part broken must fail. The validator helpers
 * load the written schema with the standard W3C schema factory. assertInvalid requires a
 * SAXException whose message names the broken part. The import schema test uses a DataModelApp
 * with Claim and Note made loadable, and also checks that a foreign key to an unknown entity is
 * logged.
 */
package com.elnovio.tools.schemagen;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnovio.commons.i18n.schema.LocalizationSchemaGenerator;
import com.elnovio.pl.system.scheduler.config.tools.SchedulerConfigSchemaGeneratorTool;
import com.elnovio.pl.system.security.config.tools.SecurityConfigSchemaGeneratorTool;
import com.elnovio.pl.system.server.config.CollationsSchemaGenerator;
import com.elnovio.pl.system.server.config.ConfigSchemaGenerator;
import com.elnovio.pl.system.server.config.DatabaseConfigSchemaGenerator;
import com.elnovio.tools.DataModelApp;
import com.elnovio.tools.importschema.XSDGeneratorTool;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXException;

/** The schema generators of the server configuration files, each started in an application folder. */
public class ConfigSchemaGeneratorsTest {
  /**
   * Application folder of the current test; validator(String) resolves relative schema paths
   * against it.
   */
  private Path _app;

  /**
   * JUnit runs this before every test, so each generator gets a new folder holding only
   * registry-gosu.xml and no schema left by another test.
   */
  @Before
  public void makeApplication() throws Exception {
    _app = Files.createTempDirectory("app");
    Files.createDirectories(_app.resolve("modules/configuration/config"));
    Files.write(_app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>".getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void databaseConfigSchemaValidatesTheConfigurationTheToolsRead() throws Exception {
    // The single argument is the schema home, relative to the application folder, and
    // database-config.xsd is written there.
    runIn(_app.toFile(), true, DatabaseConfigSchemaGenerator.class.getName(), "xsd");
    Validator validator = validator("xsd/database-config.xsd");
    String config = "<database-config xmlns=\"http://elnovio.com/database-config\">\n"
        + "  <database name=\"db\" dbtype=\"h2\" printcommands=\"false\">\n"
        + "    <dbcp-connection-pool jdbc-url=\"jdbc:h2:mem:x\" max-wait=\"30000\"/>\n"
        + "  </database>\n"
        + "</database-config>";
    validator.validate(new StreamSource(new StringReader(config)));
    // Dropping jdbc-url shows that the attribute is required. Replacing 30000 with soon shows that
    // max-wait refuses a non-number, and the error quotes the bad value.
    assertInvalid(validator, config.replace(" jdbc-url=\"jdbc:h2:mem:x\"", ""), "'jdbc-url' must appear");
    assertInvalid(validator, config.replace("30000", "soon"), "soon");

    // Run again on a schema folder that holds the same schema, it leaves the file alone.
    assertTrue(!runIn(_app.toFile(), true, DatabaseConfigSchemaGenerator.class.getName(), "xsd").contains(" - modified"));
    // Two arguments are refused, and the message lists both of them.
    String usage = runIn(_app.toFile(), false, DatabaseConfigSchemaGenerator.class.getName(), "xsd", "extra");
    assertTrue(usage, usage.contains("accepts single argument 'schema home'. Got: [xsd, extra]"));
  }

  @Test
  public void configSchemaValidatesParams() throws Exception {
    // With three arguments the schema home is the second, since config.xsd is read from xsd below.
    runIn(_app.toFile(), true, ConfigSchemaGenerator.class.getName(), "p4", "xsd", "ignored");
    Validator validator = validator("xsd/config.xsd");
    String config = "<config xmlns=\"http://elnovio.com/config\"><param name=\"a\" value=\"1\"/></config>";
    validator.validate(new StreamSource(new StringReader(config)));
    // Renaming param to parameter must fail, so the schema does not admit an unknown child element
    // of config.
    assertInvalid(validator, config.replace("param", "parameter"), "parameter");
  }

  @Test
  public void schedulerConfigSchemaIsWrittenToTheDestinationFile() throws Exception {
    // Unlike the generators above, this tool takes its output as -destfile, a file path rather
    // than a folder.
    runIn(_app.toFile(), true, SchedulerConfigSchemaGeneratorTool.class.getName(), "-destfile", "out/scheduler-config.xsd");
    Validator validator = validator("out/scheduler-config.xsd");
    // The sample has no namespace and still validates, so the scheduler schema declares no target
    // namespace; the security schema below behaves the same way.
    String config = "<scheduler-config><ProcessSchedule process=\"Workflow\" minute=\"*/5\"/></scheduler-config>";
    validator.validate(new StreamSource(new StringReader(config)));
    assertInvalid(validator, config.replace("process=\"Workflow\" ", ""), "'process' must appear");
  }

  @Test
  public void securityConfigSchemaValidatesTheSecurityZones() throws Exception {
    runIn(_app.toFile(), true, SecurityConfigSchemaGeneratorTool.class.getName(), "-destfile", "out/security-config.xsd");
    Validator validator = validator("out/security-config.xsd");
    // Two zones with names pass. Removing the second zone's name must fail because name is
    // required.
    String zones = "<security-zones><security-zone name=\"Default\"/><security-zone name=\"Branch\"/></security-zones>";
    validator.validate(new StreamSource(new StringReader(zones)));
    assertInvalid(validator, zones.replace(" name=\"Branch\"", ""), "'name' must appear");
  }

  @Test
  public void localizationSchemasValidateLanguagesAndPhoneData() throws Exception {
    // One run writes several schemas into xsd, and the language, phone and currency schemas are
    // each checked below.
    runIn(_app.toFile(), true, LocalizationSchemaGenerator.class.getName(), "p4", "xsd");
    Validator language = validator("xsd/language.xsd");
    String gwLanguage = "<GWLanguage xmlns=\"http://elnovio.com/language\" code=\"fr\" name=\"French\">"
        + "<SortCollation strength=\"secondary\"/></GWLanguage>";
    language.validate(new StreamSource(new StringReader(gwLanguage)));
    assertInvalid(language, gwLanguage.replace(" strength=\"secondary\"", ""), "'strength' must appear");
    Validator phone = validator("xsd/phone.xsd");
    String regions = "<CountryCodeToRegionCode xmlns=\"http://elnovio.com/phone\"><CountryCode countryCode=\"1\">"
        + "<RegionCode regionCode=\"US\"/><RegionCode regionCode=\"CA\"/></CountryCode></CountryCodeToRegionCode>";
    phone.validate(new StreamSource(new StringReader(regions)));
    // Renaming one RegionCode to Region must fail with a message that names the unknown element.
    assertInvalid(phone, regions.replace("RegionCode regionCode=\"CA\"", "Region regionCode=\"CA\""), "Region");
    // The currency schema is only checked to accept a valid document.
    validator("xsd/currency.xsd").validate(new StreamSource(new StringReader(
        "<Currency xmlns=\"http://elnovio.com/currency\"><CurrencyType code=\"EUR\" storageScale=\"2\"/></Currency>")));

    // Given only the schema home, without the first argument, the tool prints a usage line that
    // names MetadataSchemaGenerator.
    String usage = runIn(_app.toFile(), false, LocalizationSchemaGenerator.class.getName(), "xsd");
    assertTrue(usage, usage.contains("Usage: MetadataSchemaGenerator"));
  }

  @Test
  public void collationsSchemaValidatesTheCollationsOfEachDatabase() throws Exception {
    runIn(_app.toFile(), true, CollationsSchemaGenerator.class.getName(), "xsd");
    Validator validator = validator("xsd/collations.xsd");
    String collations = "<Collations xmlns=\"http://elnovio.com/collations\">"
        + "<Collation dbtype=\"h2\" language=\"fr\" strength=\"primary\" name=\"FRENCH_CI\"/></Collations>";
    validator.validate(new StreamSource(new StringReader(collations)));
    assertInvalid(validator, collations.replace(" name=\"FRENCH_CI\"", ""), "'name' must appear");
  }

  @Test
  public void xsdGeneratorToolWritesTheImportSchemaOfTheLoadableEntities() throws Exception {
    // This test needs entity files, so it uses a DataModelApp, which already holds Claim and Note,
    // instead of the bare folder from makeApplication.
    DataModelApp app = new DataModelApp();
    for (String entity : new String[]{"Claim", "Note"}) {
      String file = "modules/base/config/metadata/entity/" + entity + ".eti";
      // Inserting loadable="true" before table= marks each entity loadable, so the import schema
      // covers it.
      app.write(file, app.read(file).replace("table=", "loadable=\"true\" table="));
    }

    assertEquals(0, app.run(XSDGeneratorTool.class, "-appName", "CC", "-deployDir", "deploy").exitCode);
    // The schema is written under deployDir, in a folder named by the lower-cased appName, so CC
    // becomes cc.
    Validator validator = validator(app.dir.resolve("deploy/cc/xsd/import.xsd"));
    // Note refers back to Claim by public-id. State accepts open but not lost, so its values are
    // restricted to a set.
    String data = "<import><Claim public-id=\"c:1\"><State>open</State><LossCause_Ext>Fire</LossCause_Ext></Claim>"
        + "<Note public-id=\"n:1\"><Claim public-id=\"c:1\"/></Note></import>";
    validator.validate(new StreamSource(new StringReader(data)));
    assertInvalid(validator, data.replace("open", "lost"), "lost");

    // Pointing Note's foreign key at a misspelt entity makes the next run log the broken
    // reference.
    app.write("modules/base/config/metadata/entity/Note.eti", app.read("modules/base/config/metadata/entity/Note.eti")
        .replace("fkentity=\"Claim\"", "fkentity=\"Claims\""));
    DataModelApp.Run run = app.run(XSDGeneratorTool.class, "-appName", "CC", "-deployDir", "deploy");
    assertTrue(run.log, run.log.contains("Foreign key Note.Claim refers to unknown entity Claims"));
  }

  private Validator validator(String xsd) throws SAXException {
    return validator(_app.resolve(xsd));
  }

  /**
   * Compiles the schema file on every call, so each validator reflects the file as it is now.
   */
  private static Validator validator(Path xsd) throws SAXException {
    return javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
        .newSchema(xsd.toFile()).newValidator();
  }

  /**
   * Fails the test when the document validates. Otherwise the exception message must contain
   * reason, so each broken sample has to fail for the expected cause.
   */
  private static void assertInvalid(Validator validator, String xml, String reason) throws Exception {
    try {
      validator.validate(new StreamSource(new StringReader(xml)));
      // fail throws AssertionError, not SAXException, so the catch below does not swallow it.
      fail("valid: " + xml);
    } catch (SAXException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(reason));
    }
  }
}
