/*
 * Builds a minimal application folder with a datatype, two entities, one display key and three PCF
 * files. It then runs PCFMappingWriterMain with a CSV stylesheet and checks the mappings written.
 * Each value widget becomes one line: page, label, value path, editable flag, entity, table and
 * field. ClaimPage holds only a PanelRef and adds no line of its own. A label whose display key is
 * missing is logged and written as <unknown>, but its row is still kept.
 */
package com.elnovio.tools.pcfmapping;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PCFMappingWriterMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheFieldsEachPcfShowsWithTheirEntityColumns() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/base/config/datatypes/varchar.dti",
        "<datatype valueType=\"java.lang.String\"><parameter name=\"size\" type=\"java.lang.Integer\" required=\"true\"/></datatype>");
    write(app, "modules/base/config/metadata/entity/Claim.eti", "<entity entity=\"Claim\" table=\"claim\" type=\"retireable\">"
        + "<column name=\"ClaimNumber\" type=\"varchar\"><columnParam name=\"size\" value=\"40\"/></column></entity>");
    write(app, "modules/base/config/metadata/entity/Note.eti",
        "<entity entity=\"Note\" table=\"note\" type=\"editable\"><foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    write(app, "modules/configuration/config/locale/display.properties", "Web.Claim.Number=Claim number\n");
    // The escaped DisplayKey.get call names Web.Claim.Number, which display.properties resolves to
    // "Claim number".
    write(app, "modules/configuration/config/web/pcf/ClaimDV.pcf", "<PCF>\n  <DetailViewPanel id=\"ClaimDV\">\n"
        + "    <Require name=\"claim\" type=\"Claim\"/>\n"
        + "    <TextInput id=\"Number\" label=\"DisplayKey.get(&quot;Web.Claim.Number&quot;)\" value=\"claim.ClaimNumber\" editable=\"true\"/>\n"
        + "  </DetailViewPanel>\n</PCF>\n");
    write(app, "modules/configuration/config/web/pcf/ClaimPage.pcf",
        "<PCF><Page id=\"ClaimPage\"><Variable name=\"claim\" type=\"Claim\"/><PanelRef def=\"ClaimDV(claim)\"/></Page></PCF>");
    // The valueType entity.Note[] lets note.Claim resolve to Note's Claim foreign key. No display
    // key Web.Note.Claim is defined, which produces the failure checked below.
    write(app, "modules/configuration/config/web/pcf/NotesLV.pcf", "<PCF><ListViewPanel id=\"NotesLV\">"
        + "<RowIterator elementName=\"note\" value=\"notes\" valueType=\"entity.Note[]\"><Row>"
        + "<TextCell id=\"Claim\" label=\"DisplayKey.get(&quot;Web.Note.Claim&quot;)\" value=\"note.Claim\"/>"
        + "</Row></RowIterator></ListViewPanel></PCF>");
    // The stylesheet turns each Item under Page into one comma-separated line, so the expected
    // text below follows this concat order.
    write(app, "csv.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:template match=\"/Page\"><xsl:for-each select=\"Item\">"
        + "<xsl:value-of select=\"concat(Title, ',', Label, ',', ValuePath, ',', Editable, ',', Entity, ',', DBTable, ',', FieldName, '&#10;')\"/>"
        + "</xsl:for-each></xsl:template></xsl:stylesheet>");

    String out = bash(app, Map.of(), 60, javaCommand(PCFMappingWriterMain.class.getName(), "-outdir", "out", "-xslt", "csv.xsl") + " 2>&1");

    assertTrue(out, out.contains("--- Writing mappings for 3 PCF files"));
    assertTrue(out, out.contains("Failed to get label for value widget \"TextCell Claim\", message: \"No display key Web.Note.Claim"));
    // The master file gathers the lines of every page. The Note line shows editable false because
    // the cell sets no editable attribute, and its table note comes from Note.eti.
    assertEquals("ClaimDV,Claim number,claim.ClaimNumber,true,Claim,claim,ClaimNumber\n"
        + "NotesLV,<unknown>,note.Claim,false,Note,note,Claim\n", read(app, "out/MasterMappingFile.csv"));
    // ClaimDV also gets a file of its own that holds only its line.
    assertEquals("ClaimDV,Claim number,claim.ClaimNumber,true,Claim,claim,ClaimNumber\n", read(app, "out/ClaimDV.csv"));
  }
}
