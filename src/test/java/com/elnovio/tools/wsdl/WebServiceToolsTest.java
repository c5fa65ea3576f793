/*
 * Before each test a fresh temporary application is built with two Gosu web services and a schema
 * in module dm. Each test runs one tool in a child process through runIn with that folder as
 * working directory and inspects its output and the files it writes. WSDL files are read with the
 * javax.wsdl reader and reduced to port types and their operation names, so assertions compare
 * short sorted strings.
 */
package com.elnovio.tools.wsdl;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.multiapp.GenWsdlIsUpToDateTestMain;
import com.elnovio.testharness.multiapp.SoapLocalIsUpToDateTestMain;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.junit.Before;
import org.junit.Test;

/** The WS-I tools on an application with two Gosu web services, one taking an element of a module's schema. */
public class WebServiceToolsTest {
  /**
   * Set anew in makeApplication before each test.
   */
  private Path _app;

  @Before
  public void makeApplication() throws Exception {
    _app = Files.createTempDirectory("app");
    write("version.properties", "app.code=dm\n");
    write("modules/configuration/config/registry-gosu.xml", "<registry/>");
    // Two public functions and one private one; only the public ones are expected to become
    // operations.
    write("modules/configuration/gsrc/demo/ws/Calculator.gs", "package demo.ws\n\n"
        + "uses gw.xml.ws.annotation.WsiWebService\n\n"
        + "@WsiWebService\n"
        + "class Calculator {\n"
        + "  function add(a : int, b : int) : int { return a + b }\n"
        + "  function greet(names : String[]) : String { return null }\n"
        + "  private function hidden() {}\n"
        + "}\n");
    // OrderService's parameter type comes from the order schema in module dm.
    write("modules/configuration/gsrc/demo/ws/OrderService.gs", "package demo.ws\n\n"
        + "uses gw.xml.ws.annotation.WsiWebService\nuses demo.xsd.order.Order\n\n"
        + "@WsiWebService\n"
        + "class OrderService {\n"
        + "  function place(order : Order) {}\n"
        + "}\n");
    // The schema lies in module dm, the code later passed as -product, with qualified element
    // form.
    write("modules/dm/gsrc/demo/xsd/order.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
        + "targetNamespace=\"urn:order\" xmlns=\"urn:order\" elementFormDefault=\"qualified\">\n"
        + "  <xs:element name=\"order\"><xs:complexType><xs:sequence>\n"
        + "    <xs:element name=\"line\" type=\"xs:string\" maxOccurs=\"unbounded\"/>\n"
        + "  </xs:sequence></xs:complexType></xs:element>\n"
        + "</xs:schema>\n");
  }

  @Test
  public void wsiLocalGeneratorWritesAWsdlOfEachWebServiceAndChecksThemInTestingMode() throws Exception {
    // -destPath is taken relative to the configuration module: the WSDLs land under
    // modules/configuration/gsrc/wsi/local in folders that follow each service's package.
    runIn(_app.toFile(), true, WsiLocalGenerator.class.getName(), "-product", "dm", "-destPath", "gsrc/wsi/local");

    Path wsdl = _app.resolve("modules/configuration/gsrc/wsi/local/demo/ws/Calculator.wsdl");
    Definition definition = readWsdl(wsdl);
    // The port type is the class name plus PortType, and the private function hidden is absent.
    assertEquals("{CalculatorPortType=[add, greet]}", operations(definition).toString());
    String text = read(wsdl);
    assertTrue(text, text.contains("<soap:address location=\"local:///demo/ws/Calculator\"/>"));
    // The String[] parameter becomes a repeated element with minOccurs 0 and maxOccurs unbounded.
    assertTrue(text, text.contains("<xs:element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"names\" type=\"xs:string\"/>"));
    // The schema element of the other service is imported from its place below the source root.
    String orders = read(_app.resolve("modules/configuration/gsrc/wsi/local/demo/ws/OrderService.wsdl"));
    // From wsi/local/demo/ws four levels up reach gsrc, then demo/xsd/order.xsd, so the schema is
    // referenced where it lies rather than copied.
    assertTrue(orders, orders.contains("schemaLocation=\"../../../../demo/xsd/order.xsd\""));
    // The parameter is a reference to the schema's order element under the prefix ns0.
    assertTrue(orders, orders.contains("ref=\"ns0:order\""));

    // The -testing mode checks the WSDLs against the sources. Adding a public function afterwards
    // makes the same check name the Calculator WSDL as out of date, with its absolute path.
    runIn(_app.toFile(), true, WsiLocalGenerator.class.getName(), "-product", "dm", "-destPath", "gsrc/wsi/local", "-testing");
    // The new function is inserted before the private one by replacing the "  private" indent.
    write("modules/configuration/gsrc/demo/ws/Calculator.gs", read(_app.resolve("modules/configuration/gsrc/demo/ws/Calculator.gs"))
        .replace("  private", "  function twice(x : int) : int { return x }\n  private"));
    String stale = runIn(_app.toFile(), false, WsiLocalGenerator.class.getName(), "-product", "dm", "-destPath", "gsrc/wsi/local", "-testing");
    assertTrue(stale, stale.contains("Generated WSDL files for wsi.local support are out of date")
        && stale.contains("Out of date: " + wsdl.toAbsolutePath()));
  }

  @Test
  public void aWebServiceWhoseTypesHaveNoXmlFormIsReported() throws Exception {
    // Broken has two faults: a parameter of type Object, and two functions both named take.
    write("modules/configuration/gsrc/demo/ws/Broken.gs", "package demo.ws\n\nuses gw.xml.ws.annotation.WsiWebService\n\n"
        + "@WsiWebService\nclass Broken {\n  function take(x : Object) : int { return 0 }\n"
        + "  function take(x : int) : int { return 0 }\n}\n");

    String out = runIn(_app.toFile(), false, WsiLocalGenerator.class.getName(), "-product", "dm", "-destPath", "gsrc/wsi/local");

    // Each fault is reported with class and function name, then the failing class is listed in a
    // closing summary.
    assertTrue(out, out.contains("Broken.take: parameter x has type java.lang.Object, which has no XML form"));
    assertTrue(out, out.contains("Broken.take: operation names must be unique"));
    assertTrue(out, out.contains("errors: [demo.ws.Broken]"));
    // The Calculator WSDL is still written, so one failing service does not stop the others.
    assertTrue(Files.exists(_app.resolve("modules/configuration/gsrc/wsi/local/demo/ws/Calculator.wsdl")));
  }

  @Test
  public void wscUpdaterFetchesTheWsdlsOfACollectionWithTheSchemasTheyImport() throws Exception {
    // A second temp folder holds a WSDL reached through a file URI. It imports
    // sub/Calculator.wsdl, which does not exist yet.
    Path other = Files.createTempDirectory("remote");
    Files.write(other.resolve("Echo.wsdl"), ("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" "
        + "targetNamespace=\"urn:echo\"><wsdl:import namespace=\"urn:calc\" location=\"sub/Calculator.wsdl\"/></wsdl:definitions>")
        .getBytes(StandardCharsets.UTF_8));
    // The collection lists one local service and the file URI of Echo.wsdl.
    write("modules/configuration/gsrc/demo/Partners.wsc", "<webservice-collection><resources>\n"
        + "  <resource url=\"local:///demo/ws/OrderService\"/>\n"
        + "  <resource url=\"" + other.resolve("Echo.wsdl").toUri() + "\"/>\n"
        + "</resources></webservice-collection>\n");

    // The missing import leaves the collection unprocessed, and the output names the file it could
    // not fetch.
    String out = runIn(_app.toFile(), true, WSCUpdater.class.getName(), "-product", "dm");

    assertTrue(out, out.contains("Generation is done with errors! 1 wsc files have not been processed."));
    assertTrue(out, out.contains("Calculator.wsdl"));
    // Once the imported WSDL exists, the same run is expected to finish without errors.
    Files.createDirectories(other.resolve("sub"));
    Files.write(other.resolve("sub/Calculator.wsdl"),
        "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:calc\"/>".getBytes(StandardCharsets.UTF_8));
    out = runIn(_app.toFile(), true, WSCUpdater.class.getName(), "-product", "dm");

    assertTrue(out, out.contains("Generation is done."));
    // The collection Partners.wsc in demo yields the folder demo/partners, the file name in lower
    // case.
    Path dest = _app.resolve("modules/configuration/gsrc/demo/partners");
    // The imported WSDL and the local service's schema are fetched beside the listed ones. The
    // sorted String order puts lower-case order.xsd last.
    assertEquals(Arrays.asList("Calculator.wsdl", "Echo.wsdl", "OrderService.wsdl", "order.xsd"), list(dest));
    // Imports and schema locations are rewritten to plain file names within the folder.
    assertTrue(read(dest.resolve("Echo.wsdl")).contains("location=\"Calculator.wsdl\""));
    assertTrue(read(dest.resolve("OrderService.wsdl")).contains("schemaLocation=\"order.xsd\""));
    assertEquals("{OrderServicePortType=[place]}", operations(readWsdl(dest.resolve("OrderService.wsdl"))).toString());
  }

  @Test
  public void genWsdlIsUpToDateTestMainWritesTheWsdlOfTheToolkitsWebServicesWithTheSchemasTheyImport() throws Exception {
    // Both services get the WsiGenInToolkit annotation after @WsiWebService. Broken is given new
    // text here with an Object parameter, and OrderService keeps its current text.
    for (String service : new String[]{"OrderService", "Broken"}) {
      write("modules/configuration/gsrc/demo/ws/" + service + ".gs", (service.equals("Broken")
          ? "package demo.ws\n\nuses gw.xml.ws.annotation.WsiWebService\n\n@WsiWebService\nclass Broken {\n  function take(x : Object) {}\n}\n"
          : read(_app.resolve("modules/configuration/gsrc/demo/ws/OrderService.gs")))
          .replace("@WsiWebService", "@WsiWebService\n@gw.xml.ws.annotation.WsiGenInToolkit"));
    }
    // order.xsd is made to include line.xsdi, a schema file with a different extension.
    write("modules/dm/gsrc/demo/xsd/line.xsdi", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:order\"/>");
    write("modules/dm/gsrc/demo/xsd/order.xsd", read(_app.resolve("modules/dm/gsrc/demo/xsd/order.xsd"))
        .replace("  <xs:element name=\"order\">", "  <xs:include schemaLocation=\"line.xsdi\"/>\n  <xs:element name=\"order\">"));

    // The WSDLs go to out/wsi/wsdl, under the working folder.
    String out = runIn(_app.toFile(), true, GenWsdlIsUpToDateTestMain.class.getName(), "testUpToDate", "dm", "out");

    // Calculator is not marked for the toolkit, and Broken, whose parameter has no XML form, is skipped.
    Path wsdl = _app.resolve("out/wsi/wsdl");
    assertEquals(Arrays.asList("OrderService.wsdl"), list(wsdl.resolve("demo/ws")));
    assertEquals("{OrderServicePortType=[place]}", operations(readWsdl(wsdl.resolve("demo/ws/OrderService.wsdl"))).toString());
    // From demo/ws two levels up reach the wsdl root, so the schema is copied into the same tree
    // at demo/xsd/order.xsd.
    assertTrue(out, read(wsdl.resolve("demo/ws/OrderService.wsdl")).contains("schemaLocation=\"../../demo/xsd/order.xsd\""));
    assertTrue(out, read(wsdl.resolve("demo/xsd/order.xsd")).contains("<xs:element name=\"order\">"));
    // The schema's included .xsdi file, which is no schema resource, is copied as .xsd, and no WSDL fails.
    assertTrue(out, Files.exists(wsdl.resolve("demo/xsd/line.xsd")) && !out.contains("Error generating WSDL"));
  }

  @Test
  public void soapLocalIsUpToDateTestMainRunsTheSoapLocalGenerator() throws Exception {
    // Runs the test main with a module name and the product code dm; its output is expected to say
    // that the generator is no longer needed.
    String out = runIn(_app.toFile(), true, SoapLocalIsUpToDateTestMain.class.getName(), "testModuleUpToDate", "ignored", "dm");
    assertTrue(out, out.contains("SoapLocalGenerator: No longer needed"));
  }

  /**
   * Verbose mode is switched off to keep the reader's progress messages out of the test output;
   * the WSDL is read by its file path.
   */
  private static Definition readWsdl(Path wsdl) throws Exception {
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    reader.setFeature("javax.wsdl.verbose", false);
    return reader.readWSDL(wsdl.toString());
  }

  /**
   * A TreeMap keyed by the port type's local name keeps toString in a fixed order; operation names
   * keep the order getOperations returns.
   */
  private static Map<String, List<String>> operations(Definition definition) {
    Map<String, List<String>> operations = new TreeMap<>();
    for (Object portType : definition.getPortTypes().values()) {
      List<String> names = new ArrayList<>();
      for (Object operation : ((PortType) portType).getOperations()) {
        names.add(((Operation) operation).getName());
      }
      operations.put(((PortType) portType).getQName().getLocalPart(), names);
    }
    return operations;
  }

  /**
   * Lists the names of a folder's direct entries in sorted order. The stream is closed because
   * Files.list holds the directory open.
   */
  private static List<String> list(Path dir) throws Exception {
    List<String> names = new ArrayList<>();
    try (var files = Files.list(dir)) {
      files.forEach(file -> names.add(file.getFileName().toString()));
    }
    names.sort(null);
    return names;
  }

  /**
   * Creates missing parent folders first, so a file can be written in any module.
   */
  private void write(String path, String text) throws Exception {
    Path file = _app.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }
}
