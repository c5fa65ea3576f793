/*
 * Builds an application with a PCF page that shows claim.ClaimNumber, writes the entity model with
 * EntityModelXmlTool and then the data dictionary from it. It checks that the Claim page names the
 * PCF and that every resource it links to exists.
 */
package com.elnovio.tools.dictionary.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class DataDictionaryToolTest {

  @Test
  public void writesEachFieldsScreensAndTheResourcesItsPagesLink() throws Exception {
    DataModelApp app = new DataModelApp();
    // The TextInput's value, claim.ClaimNumber, ties the page to the Claim field.
    app.write("modules/configuration/config/web/pcf/ClaimDV.pcf", "<PCF><DetailViewPanel id=\"ClaimDV\">"
        + "<Require name=\"claim\" type=\"Claim\"/><TextInput id=\"Number\" label=\"&quot;Number&quot;\" value=\"claim.ClaimNumber\"/>"
        + "</DetailViewPanel></PCF>");
    // The entity model must be written into dict first, since the dictionary tool is run on the
    // same folder next.
    DataModelApp.Run run = app.run(EntityModelXmlTool.class, "-destdir", "dict");
    assertEquals(run.log, 0, run.exitCode);

    run = app.run(DataDictionaryTool.class, "-destdir", "dict");
    assertEquals(run.log, 0, run.exitCode);
    String claim = app.read("dict/data/full/Claim.html");
    // The page names the PCF by its config path and line number.
    assertTrue(claim, claim.contains("/config/web/pcf/ClaimDV.pcf:1</td>"));
    // The pages sit in dict/data/full, so "../../res/..." links resolve under dict/res, where each
    // target must be a file.
    Matcher link = Pattern.compile("\\.\\./\\.\\./(res/[\\w.]+)").matcher(claim);
    while (link.find()) {
      assertTrue(link.group(1), Files.isRegularFile(app.dir.resolve("dict").resolve(link.group(1))));
    }
  }
}
