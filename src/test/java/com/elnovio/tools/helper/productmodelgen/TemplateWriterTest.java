/*
 * Tests the template writers' main methods. Each takes a variables file and a template file and
 * writes a "-1" copy of the template beside it. TemplateWriter fills plain variables, ranges and
 * unique values. XmlTemplateWriter also fills start and end date variables and wraps the output in
 * an import element.
 */
package com.elnovio.tools.helper.productmodelgen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateWriterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesOneCopyOfTheTemplatePerValueWithRangesEndExclusive() throws Exception {
    // The range 1-3 yields 1 and 2, since its end is excluded, and COLOR keeps its one value for
    // both.
    File vars = write("vars.txt", "NUM 1-3\nCOLOR red\n");
    File template = write("rates.xml", "<rate id=\"NUM\" color=\"COLOR\"/>\n");

    TemplateWriter.main(new String[] {vars.getPath(), template.getPath()});

    // One template line per NUM value gives two lines, each with the same color.
    assertEquals("<rate id=\"1\" color=\"red\"/>\n<rate id=\"2\" color=\"red\"/>\n", read("rates-1.xml"));

    // a unique value is taken only by the lines that hold its variable
    File codes = write("codes.xml", "<c>%uCODE</c>\n<c>%uCODE</c>\n</codes>\n");
    // The two lines holding %uCODE take A and then B; "</codes>" has no variable and is written
    // once.
    TemplateWriter.main(new String[] {write("uvars.txt", "%uCODE A B\n").getPath(), codes.getPath()});
    assertEquals("<c>A</c>\n<c>B</c>\n</codes>\n", read("codes-1.xml"));
  }

  @Test
  public void xmlWriterWrapsInAnImportAndEndsEachPeriodTheGivenDaysAfterItsStart() throws Exception {
    // The field after the dates' names is the period length, 7 days, followed by one start per NUM
    // value.
    File vars = write("vars.txt", "NUM 1-3\n%dS %dE|7|2024.01.05 10:00:00|2024.02.28 00:00:00\n");
    File template = write("policy.xml", "<p id=\"NUM\">%dS %dE</p>\n");

    XmlTemplateWriter.main(new String[] {vars.getPath(), template.getPath()});

    String out = read("policy-1.xml");
    // Each end is 7 days after its start, with the time kept; the second period runs into the next
    // month. Text before the first "<p " is not checked.
    assertEquals(String.join("\n",
        "<p id=\"1\"><StartEffectiveDate>2024-01-05 10:00:00.0</StartEffectiveDate>"
            + " <EndEffectiveDate>2024-01-12 10:00:00.0</EndEffectiveDate></p>",
        "<p id=\"2\"><StartEffectiveDate>2024-02-28 00:00:00.0</StartEffectiveDate>"
            + " <EndEffectiveDate>2024-03-06 00:00:00.0</EndEffectiveDate></p>",
        "</import>", ""), out.substring(out.indexOf("<p ")));
  }

  /**
   * Writes into the temporary folder and returns the file so its path can be passed to main.
   */
  private File write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
  }
}
