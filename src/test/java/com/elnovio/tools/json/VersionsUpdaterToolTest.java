/*
 * Tests the JSON schema tools against modules in a temporary app folder. The first test runs
 * VersionsUpdaterTool three times. The first run records the newest version of every schema in
 * versions.json, the second updates only the named schemas, and the third uses a bad module name.
 * The second test runs SchemaCreationTool on a mapping that has a typo and then on a correct one.
 * It then runs JsonSchemaWrapperCodegenTool on the schema listed in codegen-schemas.txt, and also
 * with a bad module name.
 */
package com.elnovio.tools.json;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class VersionsUpdaterToolTest {

  @Test
  public void recordsTheLatestVersionOfEachSchemaOrOfTheSchemasNamed() throws Exception {
    Path app = Files.createTempDirectory("app");
    write(app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>");
    Path schemas = app.resolve("modules/ext/config/integration/schemas");
    // contact 1.10 must beat 1.2, so versions are compared by number and not as text; the expected
    // file records 2.0 for address, not the draft file.
    for (String file : new String[]{"demo/contact-1.2", "demo/contact-1.10", "demo/address-2.0", "demo/address-draft"}) {
      write(schemas.resolve(file + ".schema.json"), "{}");
    }

    runIn(app.toFile(), true, VersionsUpdaterTool.class.getName(), "-module", "ext", "-schemaType", "schema");
    // Keys are dotted "folder.name", are written in sorted order, and each maps to the version
    // text from the file name.
    assertEquals("{\n  \"demo.address\" : \"2.0\",\n  \"demo.contact\" : \"1.10\"\n}", read(schemas.resolve("versions.json")));

    write(schemas.resolve("demo/contact-1.11.schema.json"), "{}");
    write(schemas.resolve("demo/address-2.1.schema.json"), "{}");
    String out = runIn(app.toFile(), true, VersionsUpdaterTool.class.getName(), "-module", "ext", "-schemaType", "schema",
        "-versions", "demo.contact, demo.phone");
    assertTrue(out, out.contains("demo.contact: 1.10 -> 1.11") && out.contains("No schema named 'demo.phone'"));
    assertEquals("{\n  \"demo.address\" : \"2.0\",\n  \"demo.contact\" : \"1.11\"\n}", read(schemas.resolve("versions.json")));

    out = runIn(app.toFile(), true, VersionsUpdaterTool.class.getName(), "-module", "nowhere", "-schemaType", "schema");
    // The bad module name is reported in the run's output.
    assertTrue(out, out.contains("The -module option specified an invalid module name 'nowhere'"));
  }

  @Test
  public void schemaCreationToolWritesTheSchemaOfAMappingAndTheCodegenToolWrapsItInGosuClasses() throws Exception {
    Path app = Files.createTempDirectory("app");
    Path module = app.resolve("modules/configuration");
    write(module.resolve("config/registry-gosu.xml"), "<registry/>");
    write(module.resolve("gsrc/demo/Person.gs"), "package demo\n\nclass Person {\n  var _name : String as Name\n"
        + "  var _age : int as Age\n  var _home : Address as Home\n}\n");
    write(module.resolve("gsrc/demo/Address.gs"), "package demo\n\nclass Address {\n  var _city : String as City\n}\n");
    Path mapping = module.resolve("config/integration/mappings/demo/person-1.0.mapping.json");
    // The Address mapper is reached from Person's home property through "#/mappers/Address".
    String mappers = "{\"schemaName\": \"demo.person-1.0\", \"mappers\": {\"Person\": {\"root\": \"demo.Person\", \"properties\": {"
        + "\"name\": {\"path\": \"Person.Name\"}, \"age\": {\"path\": \"Person.Age\"}, "
        + "\"home\": {\"path\": \"Person.Home\", \"mapper\": \"#/mappers/Address\"}}}, "
        + "\"Address\": {\"root\": \"demo.Address\", \"properties\": {\"city\": {\"path\": \"Address.City\"}}}}}";
    // The first run uses a misspelled path, Nme, which must be reported as a missing property on
    // demo.Person.
    write(mapping, mappers.replace("Person.Name", "Person.Nme"));

    String out = runIn(app.toFile(), true, SchemaCreationTool.class.getName(), "-mappingName", "demo.person-1.0");
    assertTrue(out, out.contains("Error: demo.Person has no property Nme"));
    write(mapping, mappers);
    runIn(app.toFile(), true, SchemaCreationTool.class.getName(), "-mappingName", "demo.person-1.0");
    String schema = read(module.resolve("config/integration/schemas/demo/person-1.0.schema.json"));
    // The Gosu int becomes a JSON integer, and the Address property becomes a reference to an
    // Address definition.
    assertTrue(schema, schema.contains("\"age\" : {\n          \"type\" : \"integer\"")
        && schema.contains("\"$ref\" : \"#/definitions/Address\""));

    // The codegen tool wraps the schemas listed in this file, one name per line.
    write(module.resolve("config/integration/schemas/codegen-schemas.txt"), "demo.person-1.0\n");
    runIn(app.toFile(), true, JsonSchemaWrapperCodegenTool.class.getName());
    // The version 1.0 becomes the package part v1_0 under jsonschema.demo.person.
    String person = read(module.resolve("gsrc/jsonschema/demo/person/v1_0/Person.gs"));
    assertTrue(person, person.contains("property get Home() : jsonschema.demo.person.v1_0.Address {"));
    out = runIn(app.toFile(), false, JsonSchemaWrapperCodegenTool.class.getName(), "-module", "nowhere");
    // This tool's message spells the option "--module", unlike the single dash in the versions
    // tool's message.
    assertTrue(out, out.contains("The --module option specified an invalid module name 'nowhere'"));
  }

  private static void write(Path file, String text) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(Path file) throws Exception {
    // Line separators are normalized so the "\n" in the expected JSON matches on every platform.
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }
}
