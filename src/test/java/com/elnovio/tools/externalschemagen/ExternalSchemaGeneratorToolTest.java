/*
 * Tests ExternalSchemaGeneratorTool on a configuration module that holds the display messages the
 * tool formats, two JSON schemas and one Swagger file. The person schema refers to the address
 * schema, and the Swagger file refers to the person schema. A first run writes JSON and XSD output
 * for every document. The test checks that references across files were copied in, and that the
 * person XSD accepts a valid instance and rejects an enum breach. A second run names one existing
 * and one missing schema and checks the error log and that only the named output was written.
 */
package com.elnovio.tools.externalschemagen;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class ExternalSchemaGeneratorToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesEachSchemaAndSwaggerDocumentAsJsonAndXsdWithoutReferencesToOtherFiles() throws Exception {
    File app = tmp.getRoot();
    String config = "modules/configuration/config/";
    write(app, config + "registry-gosu.xml", "<registry/>");
    // The tool formats these messages with {0} and {1} filled in; the NoFilesFound text is what
    // the second run's log is matched against.
    write(app, config + "locale/en_US/display.properties", "Tools.ExternalSchemaGenerator.Info.Initialized={0}\n"
        + "Tools.ExternalSchemaGenerator.Info.Starting={0} into {1}\nTools.ExternalSchemaGenerator.Info.CreateSchema=Wrote {0}\n"
        + "Tools.ExternalSchemaGenerator.Info.CopySystemSchema=Copied {1}\nTools.ExternalSchemaGenerator.Info.Done={0} done\n"
        + "Tools.ExternalSchemaGenerator.Error.NoFilesFound=Neither {0} nor {1} exists\n");
    write(app, config + "integration/schemas/demo/address-1.0.schema.json",
        "{\"definitions\": {\"Address\": {\"type\": \"object\", \"properties\": {\"zip code\": {\"type\": \"string\"}}}}}");
    // Person defines its own Address and also refers to the address file's Address. The copied
    // definition therefore has to take the name Address2.
    write(app, config + "integration/schemas/demo/person-1.0.schema.json", "{\"definitions\": {\"Person\": {\"type\": \"object\", "
        + "\"properties\": {\"kind\": {\"type\": \"string\", \"enum\": [\"private\", \"company\"]}, "
        + "\"home\": {\"$ref\": \"demo.address-1.0#/definitions/Address\"}}}, \"Address\": {\"type\": \"object\"}}}");
    // The Swagger file refers to Person in another file, which in turn refers to Address in a
    // third file.
    write(app, config + "integration/apis/demo/claims-1.0.swagger.yaml", "swagger: '2.0'\npaths:\n  /claims:\n    get:\n"
        + "      responses:\n        '200':\n          schema:\n            $ref: '#/definitions/Claim'\n"
        + "definitions:\n  Claim:\n    type: object\n    properties:\n      insured:\n        $ref: 'demo.person-1.0#/definitions/Person'\n");

    runIn(app, true, ExternalSchemaGeneratorTool.class.getName(), "-outputRoot", "out");

    File out = new File(app, "out");
    assertTrue(read(out, "demo.person-1.0.schema.json").contains("\"$ref\" : \"#/definitions/Address2\""));
    String swagger = read(out, "demo.claims-1.0.swagger.json");
    // The "zip code" property comes from the address file two references away, so inlining follows
    // references more than one level deep.
    assertTrue(swagger, swagger.contains("\"$ref\" : \"#/definitions/Person\"") && swagger.contains("\"zip code\""));
    Validator person = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
        .newSchema(new File(out, "demo.person-1.0.xsd")).newValidator();
    // The space in "zip code" becomes an underscore in the XML element name zip_code.
    String instance = "<Person xmlns='http://elnovio.com/json/demo.person-1.0'><kind>private</kind>"
        + "<home><zip_code>00100</zip_code></home></Person>";
    person.validate(new StreamSource(new StringReader(instance)));
    try {
      // "privat" is not in the kind enum, so validation must throw SAXException; the
      // AssertionError is not a SAXException and so escapes the catch.
      person.validate(new StreamSource(new StringReader(instance.replace(">private<", ">privat<"))));
      throw new AssertionError("a kind the enum lacks passed");
    } catch (SAXException expected) {
    }
    assertTrue(new File(out, "demo.claims-1.0.xsd").isFile() && new File(out, "gw-json-schema-additions.xsd").isFile());

    // One name exists and one does not; the second run passes false where the first passed true.
    String log = runIn(app, false, ExternalSchemaGeneratorTool.class.getName(), "-outputRoot", "out2",
        "-schemas", "demo.person-1.0,demo.persons-1.0");
    assertTrue(log, log.contains("Neither ") && log.contains("persons-1.0.schema.json nor "));
    assertTrue(new File(app, "out2/demo.person-1.0.xsd").isFile());
    // Claims was not named in -schemas, so the second run must not write it.
    assertFalse(new File(app, "out2/demo.claims-1.0.xsd").exists());
  }
}
