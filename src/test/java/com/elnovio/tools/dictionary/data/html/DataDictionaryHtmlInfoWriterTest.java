/*
 * Writes a small entityModel.xml by hand, runs the HTML writer's main on the folder and reads the
 * entity, typelist and index pages. The checks cover index rows, key filter links and the turning
 * of javadoc-style links into anchors. They also check that span tags are balanced.
 */
package com.elnovio.tools.dictionary.data.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataDictionaryHtmlInfoWriterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The output folders are made beforehand, as DataDictionaryHtmlWriter prepares them. */
  @Test
  public void writesEntityTypelistAndIndexPagesFromTheEntityModel() throws Throwable {
    File out = tmp.getRoot();
    // Each folder the writer writes pages into is made first; the writer does not make them.
    for (String dir : new String[] {"full", "conv", "db", "data/full", "data/conv", "data/db", "data/typelist"}) {
      new File(out, dir).mkdirs();
    }
    // The model holds a unique index, a typekey with a key filter, two {@link} forms in
    // descriptions, a retired typecode, a localization and a type filter.
    Files.write(new File(out, "entityModel.xml").toPath(), String.join("\n",
        "<entityModel xmlns=\"http://www.elnovio.com/entityModel/1.0\" appName=\"Demo\" appVersion=\"1\">",
        "  <entity id=\"Claim\" tableName=\"cc_claim\"><description>A claim.</description>",
        "    <column name=\"Number\" columnName=\"Number\" type=\"varchar\" isInUniqueIndex=\"true\" description=\"Set with {@link entity.Claim#setNumber()}.\"><tag name=\"pii\" value=\"no\"/></column>",
        "    <column name=\"Open\" columnName=\"Open\" type=\"bit\" description=\"True at {@link #TC_OPEN}.\"/>",
        "    <typekey name=\"State\" columnName=\"State\"><targetTypelist idref=\"ClaimState\"/>",
        "      <keyFilter name=\"Region\"><targetTypelist idref=\"Region\"/></keyFilter></typekey>",
        "    <uniqkey indexName=\"number_u\"><indexColumn>Number</indexColumn></uniqkey>",
        "  </entity>",
        "  <typelist id=\"ClaimState\" tableName=\"cctl_claimstate\"><description>States</description>",
        "    <typecode name=\"Open\" code=\"open\" priority=\"1\"><description>Open claim</description>",
        "      <localization localeCode=\"fr\" name=\"Ouvert\"/></typecode>",
        "    <typecode name=\"Closed\" code=\"closed\" isRetired=\"true\"><description>Closed</description></typecode>",
        "    <typefilter name=\"OpenOnly\"><include code=\"open\"/></typefilter>",
        "  </typelist>",
        "</entityModel>").getBytes(StandardCharsets.UTF_8));

    // The folder is passed with a trailing "/".
    DataDictionaryHtmlInfoWriter.main(new String[] {out.getPath() + "/"});

    String claim = read(new File(out, "data/full/Claim.html"));
    // The unique key shows as a row by its index name, and the key filter links to the Region
    // typelist page.
    assertTrue(claim, claim.contains("<tr><td>number_u</td>") && claim.contains("Region_tl.html"));
    // {@link entity.Claim#setNumber()} becomes an anchor to claim_number on the Claim page of the
    // typelist folder, with the text Number.
    assertTrue(claim, claim.contains("Set with <a href='../typelist/Claim.html#claim_number'>Number</a>."));
    // {@link #TC_OPEN} becomes an anchor whose text is the code, open.
    assertTrue(claim, claim.contains(">open</a>."));
    // With limit -1, split keeps trailing empty parts, so equal part counts mean as many "<span"
    // as "</span>".
    assertEquals(claim, claim.split("<span", -1).length, claim.split("</span>", -1).length);
    String typelist = read(new File(out, "data/typelist/ClaimState_tl.html"));
    // The retired closed code shows its name and description, with a blank priority cell and true
    // in the last two cells.
    assertTrue(typelist, typelist.contains("<td><a href=#closed>closed</a></td>\n"
        + "<td>Closed</td>\n<td>Closed</td>\n<td align=center>&nbsp;</td>\n<td>true</td>\n<td>true</td>"));
    assertTrue(typelist, typelist.contains("Ouvert") && typelist.contains("OpenOnly"));
    assertTrue(new File(out, "index.html").isFile() && new File(out, "db/datamodel.html").isFile());
  }

  private static String read(File f) throws Exception {
    // Line separators are turned into "\n" so the expected text is the same on every OS.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }
}
