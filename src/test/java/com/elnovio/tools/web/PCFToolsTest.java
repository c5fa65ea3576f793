/*
 * Before each test a fresh temporary application folder is built with version.properties, an empty
 * registry and PCF files in the configuration and base modules. Each test runs one PCF tool as a
 * separate JVM with that folder as working directory and checks its exit code, its console output
 * or the files it writes.
 */
package com.elnovio.tools.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.Before;
import org.junit.Test;

/** The PCF tools on an application whose modules hold three PCF files, one referring to a PCF that is not there. */
public class PCFToolsTest {
  /**
   * Shared head of every PCF text; the root element is left open so each file appends its body and
   * the closing tag.
   */
  private static final String PCF_START = "<?xml version=\"1.0\"?>\n"
      + "<PCF xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"../../pcf.xsd\">\n";
  /**
   * A list view whose row iterator has valueType entity.Contact[] and the Removable flag. It is
   * also validated against the generated schema.
   */
  private static final String LIST_VIEW = PCF_START
      + "  <ListViewPanel id=\"ContactsLV\">\n"
      + "    <RowIterator elementName=\"contact\" value=\"contacts\" valueType=\"entity.Contact[]\">\n"
      + "      <ToolbarFlag name=\"Removable\"/>\n"
      + "      <Row><TextCell id=\"Name\" value=\"contact.Name\"/></Row>\n"
      + "    </RowIterator>\n"
      + "  </ListViewPanel>\n</PCF>\n";

  /**
   * Set anew in makeApplication before each test, so no test sees another's files.
   */
  private Path _app;

  @Before
  public void makeApplication() throws Exception {
    _app = Files.createTempDirectory("app");
    write("modules/configuration/config/registry-gosu.xml", "<registry/>");
    write("version.properties", "app.name=Demo Center\napp.code=dc\n");
    write("modules/configuration/config/web/pcf/contacts/ContactsLV.pcf", LIST_VIEW);
    // The screen's RemoveButton names the iterator by the list view id alone, and its PanelRef
    // calls ContactsLV with an argument.
    write("modules/configuration/config/web/pcf/contacts/ContactsScreen.pcf", PCF_START
        + "  <Screen id=\"ContactsScreen\">\n"
        + "    <Toolbar><RemoveButton id=\"Remove\" iterator=\"ContactsLV\" flags=\"Removable\"/></Toolbar>\n"
        + "    <PanelRef def=\"ContactsLV(contacts)\"/>\n"
        + "  </Screen>\n</PCF>\n");
    // Refers to AddressesLV, which no PCF in the folder defines; the verifier test expects exactly
    // this error.
    write("modules/base/config/web/pcf/AddressesScreen.pcf", PCF_START
        + "  <Screen id=\"AddressesScreen\">\n    <PanelRef def=\"AddressesLV(addresses)\"/>\n  </Screen>\n</PCF>\n");
  }

  @Test
  public void verifierReportsTheReferenceToAMissingPcfAndFails() throws Exception {
    // Exit code 1 is expected. The path is built from toRealPath because the temp folder can be
    // reached through a link and the tool reports the resolved path. ":4" is the PanelRef line:
    // declaration, PCF, Screen, PanelRef.
    String out = run(1, "PCFVerifierTool");
    assertTrue(out, out.contains("ERROR " + _app.toRealPath() + "/modules/base/config/web/pcf/AddressesScreen.pcf:4: "
        + "<PanelRef> refers to AddressesLV(addresses), but no PCF has the id AddressesLV"));
    // All three PCF files of the setup are counted, with the single missing reference as the only
    // error.
    assertTrue(out, out.contains("Verified 3 PCF files: 1 error"));
  }

  @Test
  public void schemaGeneratorWritesASchemaThePcfFilesValidateAgainst() throws Exception {
    run(0, "PCFSchemaGeneratorTool", "-destfile", "pcf.xsd");
    String schema = read("pcf.xsd");
    // The schema's documentation carries the app.code "dc" from version.properties.
    assertTrue(schema, schema.contains("<xs:documentation>PCF schema of dc</xs:documentation>"));
    // ExposeIterator is declared even though none of the PCF files uses it.
    assertTrue(schema, schema.contains("<xs:element name=\"ExposeIterator\">"));
    // The generated file is passed straight to the JDK schema factory, so the
    // noNamespaceSchemaLocation in the PCF text plays no part. Any validation error throws and
    // fails the test.
    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(_app.resolve("pcf.xsd").toFile())
        .newValidator().validate(new StreamSource(new StringReader(LIST_VIEW)));
  }

  @Test
  public void referenceGeneratorListsTheElementsWithTheirAttributes() throws Exception {
    run(0, "PCFReferenceGeneratorTool", "-destfile", "reference.html");
    String reference = read("reference.html");
    // The heading combines app.name with app.code in parentheses.
    assertTrue(reference, reference.contains("<h1>Demo Center (dc) PCF Reference</h1>"));
    // The element name is escaped in the heading and used bare as the anchor id, and its
    // attributes are listed alphabetically.
    assertTrue(reference, reference.contains("<h2 id=\"ReferencedIterator\">&lt;ReferencedIterator&gt;</h2>\n<p>Attributes:</p>\n"
        + "<ul>\n<li><code>flags</code></li>\n<li><code>valueType</code></li>\n<li><code>widget</code></li>\n</ul>\n"));
  }

  @Test
  public void valueTypeGeneratorWritesTheValueTypeOfEachIterator() throws Exception {
    run(0, "PCFValueTypeGeneratorTool", "-destfile", "valuetypes.txt");
    // Only the list view has an iterator, so one line is expected, with the RowIterator's
    // valueType as its value.
    assertEquals("ContactsLV.ContactsLV=entity.Contact[]\n", read("valuetypes.txt"));
  }

  @Test
  public void explicitIteratorsUpgradeExposesTheIteratorThatAButtonOfAnotherPcfUses() throws Exception {
    // The base module's file is kept to check that an upgrade aimed at the configuration module
    // leaves it unchanged.
    String baseFile = read("modules/base/config/web/pcf/AddressesScreen.pcf");
    // ContactButtons uses the list view's iterator from another PCF, ContactButtonsPrint has no
    // buttons, and the popup refers to both sets and includes ContactsLV.
    write("modules/configuration/config/web/pcf/ContactButtons.pcf", PCF_START + "<ToolbarButtonSet id=\"ContactButtons\">"
        + "<RemoveButton id=\"Remove\" iterator=\"ContactsLV\" flags=\"Removable\"/></ToolbarButtonSet></PCF>");
    write("modules/configuration/config/web/pcf/ContactButtonsPrint.pcf", PCF_START + "<ToolbarButtonSet id=\"ContactButtonsPrint\"/></PCF>");
    write("modules/configuration/config/web/pcf/ContactsPopup.pcf", PCF_START + "<Popup id=\"ContactsPopup\"><Toolbar>"
        + "<ToolbarButtonSetRef toolbarButtonSet=\"ContactButtons()\"/><ToolbarButtonSetRef toolbarButtonSet=\"ContactButtonsPrint()\"/>"
        + "</Toolbar><PanelRef def=\"ContactsLV\"/></Popup></PCF>");
    String out = run(0, "PCFExplicitIteratorsUpgradeTool", "-targetModule", "configuration");
    // Six files: the three of the setup plus the three written in this test.
    assertTrue(out, out.contains("Processing 6 PCF files"));
    String listView = read("modules/configuration/config/web/pcf/contacts/ContactsLV.pcf");
    // ExposeIterator becomes the panel's first child, with flags, valueType and widget sorted and
    // one per line.
    assertTrue(listView, listView.contains("<ListViewPanel id=\"ContactsLV\">\n    <ExposeIterator\n"
        + "        flags=\"Removable\"\n        valueType=\"entity.Contact[]\"\n        widget=\"ContactsLV\"/>\n"));
    String screen = read("modules/configuration/config/web/pcf/contacts/ContactsScreen.pcf");
    // The screen's button now names the iterator with the ContactsLV.ContactsLV form instead of
    // the bare list view id.
    assertTrue(screen, screen.contains("iterator=\"ContactsLV.ContactsLV\"/>"));
    String popup = read("modules/configuration/config/web/pcf/ContactsPopup.pcf");
    // The reference to the set whose button uses the iterator gains an iterators attribute, which
    // puts it on two lines.
    assertTrue(popup, popup.contains("iterators=\"ContactsLV.ContactsLV\"\n          toolbarButtonSet=\"ContactButtons()\"/>"));
    // The set without buttons needs no iterator, so its reference keeps its single attribute.
    assertTrue(popup, popup.contains("<ToolbarButtonSetRef toolbarButtonSet=\"ContactButtonsPrint()\"/>"));
    assertEquals(baseFile, read("modules/base/config/web/pcf/AddressesScreen.pcf"));
  }

  /**
   * Starts the named tool class with this JVM's java binary and class path, so it sees the test's
   * classes. stderr is merged into stdout. All output is read before waitFor so a full pipe can't
   * block the child, and the output serves as the message if the exit code differs.
   */
  private String run(int expectedExit, String tool, String... args) throws Exception {
    // Four fixed parts (java, -cp, class path, class name) followed by the tool's arguments.
    String[] command = new String[4 + args.length];
    command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = "com.elnovio.tools.web." + tool;
    System.arraycopy(args, 0, command, 4, args.length);
    Process process = new ProcessBuilder(command).directory(_app.toFile()).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, expectedExit, process.waitFor());
    return out;
  }

  /**
   * Creates missing parent folders first, so any module path can be written.
   */
  private void write(String path, String text) throws Exception {
    Path file = _app.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(_app.resolve(path)), StandardCharsets.UTF_8);
  }
}
