/*
 * Builds a temporary application folder with a module "shop" that holds an XSD and a WSDL under
 * res and a further XSD under gsrc. It runs JavaSchemaCodeGenerator in its own JVM through
 * ToolProcess.runIn and checks the Java classes it writes below the module's src folder. The first
 * test then reruns it with -testing, changes the schema and expects the next -testing run to fail
 * and name the stale file. The second test checks that a backslash in an enumeration value comes
 * out escaped in the Java string literal. The private helpers always pass "-product shop" and read
 * and write UTF-8.
 */
package com.elnovio.tools;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class JavaSchemaCodeGeneratorTest {

  @Test
  public void writesAJavaClassForEachTypeOfTheModulesCodegenSchemasAndChecksThemInTestingMode() throws Exception {
    Path app = Files.createTempDirectory("app");
    write(app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>");
    // The module's src folder exists before the run; every generated class is read back from below
    // it.
    Files.createDirectories(app.resolve("modules/shop/src"));
    // Kept in a variable because the test rewrites this schema later to make the generated code
    // out of date.
    Path xsd = app.resolve("modules/shop/res/demo/shop.xsd");
    // The schema declares an element shop with an anonymous type holding repeated item elements of
    // type Item. Item has a decimal price and a kind attribute of the enumerated type Kind. Book
    // extends Item and redeclares price as a string. Each of these becomes one of the classes
    // checked below.
    write(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"urn:shop\" targetNamespace=\"urn:shop\">\n"
        + "  <xs:element name=\"shop\"><xs:complexType><xs:sequence>\n"
        + "    <xs:element name=\"item\" type=\"Item\" maxOccurs=\"unbounded\"/>\n"
        + "  </xs:sequence></xs:complexType></xs:element>\n"
        + "  <xs:complexType name=\"Item\"><xs:sequence><xs:element name=\"price\" type=\"xs:decimal\"/></xs:sequence>\n"
        + "    <xs:attribute name=\"kind\" type=\"Kind\"/></xs:complexType>\n"
        + "  <xs:complexType name=\"Book\"><xs:complexContent><xs:extension base=\"Item\"><xs:sequence>\n"
        + "    <xs:element name=\"price\" type=\"xs:string\"/></xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n"
        + "  <xs:simpleType name=\"Kind\"><xs:restriction base=\"xs:string\">\n"
        + "    <xs:enumeration value=\"new\"/><xs:enumeration value=\"second-hand\"/></xs:restriction></xs:simpleType>\n"
        + "</xs:schema>\n");
    // One operation, echo, takes an element with a string text and an int times and answers with a
    // string return, behind a port with a SOAP address; the generated EchoPort class is checked
    // further down.
    write(app.resolve("modules/shop/res/demo/echo.wsdl"), "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" "
        + "xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:e=\"urn:echo\" targetNamespace=\"urn:echo\">\n"
        + "  <types><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:echo\">\n"
        + "    <xs:element name=\"echo\"><xs:complexType><xs:sequence><xs:element name=\"text\" type=\"xs:string\"/>\n"
        + "      <xs:element name=\"times\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element>\n"
        + "    <xs:element name=\"echoResponse\"><xs:complexType><xs:sequence><xs:element name=\"return\" type=\"xs:string\"/>\n"
        + "    </xs:sequence></xs:complexType></xs:element></xs:schema></types>\n"
        + "  <message name=\"in\"><part name=\"p\" element=\"e:echo\"/></message>\n"
        + "  <message name=\"out\"><part name=\"p\" element=\"e:echoResponse\"/></message>\n"
        + "  <portType name=\"EchoPortType\"><operation name=\"echo\"><input message=\"e:in\"/><output message=\"e:out\"/>"
        + "</operation></portType>\n"
        + "  <binding name=\"EchoBinding\" type=\"e:EchoPortType\"/>\n"
        + "  <service name=\"Echo\"><port name=\"EchoPort\" binding=\"e:EchoBinding\">"
        + "<soap:address location=\"http://127.0.0.1:8080/echo\"/></port></service>\n"
        + "</definitions>\n");
    // A schema of a source folder is typed too, but only those of res/ are generated.
    write(app.resolve("modules/shop/gsrc/demo/other.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"other\"/></xs:schema>");

    // runIn asserts that this run exits with 0.
    run(app, true);

    // The package path follows the schema's place below res: res/demo/shop.xsd becomes
    // gw/internal/schema/demo/shop.
    Path out = app.resolve("modules/shop/src/gw/internal/schema/demo/shop");
    try (Stream<Path> files = Files.walk(out)) {
      // The sorted relative paths must be exactly these five files: the element class, the class
      // of its anonymous type, the Kind enum and the two complex types. No file is expected here
      // for the schema under gsrc.
      assertEquals("[Shop.java, anonymous/elements/Shop.java, enums/Kind.java, types/complex/Book.java, types/complex/Item.java]",
          files.filter(Files::isRegularFile).map(f -> out.relativize(f).toString()).sorted().collect(Collectors.toList()).toString());
    }
    String shop = read(out.resolve("Shop.java"));
    assertTrue(shop, shop.contains("public class Shop extends gw.xml.XmlElement implements gw.internal.xml.IXmlGeneratedClass {"));
    // The element's QName holds the target namespace, the local name shop and an empty prefix.
    assertTrue(shop, shop.contains("$QNAME = new javax.xml.namespace.QName( \"urn:shop\", \"shop\", \"\" );"));
    // The element class is built around an instance of the class generated for its anonymous type.
    assertTrue(shop, shop.contains("this( new gw.internal.schema.demo.shop.anonymous.elements.Shop() );"));
    // Because item has maxOccurs="unbounded", its accessor returns a List rather than a single
    // Item.
    assertTrue(shop, shop.contains("public java.util.List Item() {"));
    String book = read(out.resolve("types/complex/Book.java"));
    assertTrue(book, book.contains("public class Book extends gw.internal.schema.demo.shop.types.complex.Item"));
    // Price changes its type from the supertype's, so the supertype's accessor is kept, deprecated.
    assertTrue(book, book.contains("  @Deprecated\n  public java.math.BigDecimal Price() {\n    return super.Price();"));
    // Book's own string accessor gets a suffix built from $$ and its package path with
    // underscores, so it does not clash with the inherited Price().
    assertTrue(book, book.contains("public java.lang.String Price$$demo_shop_types_complex_Book() {"));
    // "new" is a Java keyword and gets a leading underscore, while the hyphen of "second-hand"
    // becomes an underscore; each constant keeps its schema value as its argument.
    assertTrue(read(out.resolve("enums/Kind.java")).contains("  _new( \"new\" ), second_hand( \"second-hand\" );"));
    // The kind attribute's accessor is typed by the generated enum, not by String.
    assertTrue(read(out.resolve("types/complex/Item.java")).contains("public gw.internal.schema.demo.shop.enums.Kind Kind() {"));

    // The WSDL at res/demo/echo.wsdl gives the package demo/echo, and the class is named after its
    // port.
    String port = read(app.resolve("modules/shop/src/gw/internal/schema/demo/echo/EchoPort.java"));
    // The int part becomes a java.lang.Integer parameter, and the string parts become String.
    assertTrue(port, port.contains("  public java.lang.String echo( java.lang.String text, java.lang.Integer times ) {"));
    assertTrue(port, port.contains("      ADDRESS = new java.net.URI( \"http://127.0.0.1:8080/echo\" );"));
    assertTrue(port, port.contains("private final gw.internal.xml.ws.rt.WsdlPortImpl _delegate;"));

    // Right after generating, a -testing run must succeed, since the code on disk matches the
    // schemas.
    run(app, true, "-testing");
    // Changing Item's price from decimal to int makes Item.java no longer match the schema.
    write(xsd, read(xsd).replace("xs:decimal", "xs:int"));
    // This -testing run must exit with a non-zero code, and its output must list Item.java by its
    // full path.
    String stale = run(app, false, "-testing");
    assertTrue(stale, stale.contains("Generated Java code for loaded schemas is out of date")
        && stale.contains("Out of date: " + out.resolve("types/complex/Item.java")));
  }

  @Test
  public void escapesABackslashInAnEnumerationValue() throws Exception {
    Path app = Files.createTempDirectory("app");
    write(app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>");
    Files.createDirectories(app.resolve("modules/shop/src"));
    // In the schema file the value is C:\temp with a single backslash, since the Java literal here
    // doubles it.
    write(app.resolve("modules/shop/res/demo/paths.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:paths\">\n"
        + "  <xs:simpleType name=\"Root\"><xs:restriction base=\"xs:string\"><xs:enumeration value=\"C:\\temp\"/>"
        + "</xs:restriction></xs:simpleType>\n"
        + "</xs:schema>\n");

    run(app, true);

    String root = read(app.resolve("modules/shop/src/gw/internal/schema/demo/paths/enums/Root.java"));
    // The generated source must hold "C:\\temp", with the backslash escaped, so the generated
    // literal again means a single backslash.
    assertTrue(root, root.contains("( \"C:\\\\temp\" )"));
  }

  /**
   * Puts "-product shop" before the caller's arguments, and returns the combined output of the run
   * after runIn has asserted a zero or non-zero exit as requested.
   */
  private static String run(Path app, boolean succeeds, String... args) throws Exception {
    List<String> words = new ArrayList<>(Arrays.asList("-product", "shop"));
    words.addAll(Arrays.asList(args));
    return runIn(app.toFile(), succeeds, JavaSchemaCodeGenerator.class.getName(), words.toArray(new String[0]));
  }

  /**
   * Creates the parent folders first, because the schema paths lie several levels below the
   * temporary folder.
   */
  private static void write(Path file, String text) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }
}
