/*
 * Runs the Tahoma-to-Rainer product model tool as a separate Java process whose working folder is
 * the temporary root. The tool's input and output folders end up inside that root. The input holds
 * one coverage pattern group, one coverage in that group, the line pattern the group names, and a
 * question set. The checks show the group being folded away: its availability script and id land
 * on the coverage, its name becomes a coverage category on the line pattern, lookups go to a
 * sibling file, and no group folder is written.
 */
package com.elnovio.tools.upgrade.tahoma.productmodel;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TahomaToRainerUpgradeToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The tool reads and writes fixed Windows paths, which are single relative names here. */
  @Test
  public void foldsTheCoverageGroupIntoItsPatternAndLineAndWritesAttributeFiles() throws Exception {
    // On a non-Windows file system the backslashes are ordinary characters, so this is one folder
    // whose name is the whole string.
    File source = new File(tmp.getRoot(), "C:\\Documents and Settings\\jdoe\\Desktop\\stripped-down tahoma productmodel");
    // Each input folder is created, even those that receive no file here.
    for (String dir : new String[] {"coveragepatterngroups", "coveragepatterns", "policylinepatterns", "products",
        "questionsets", "questionsetextras", "coveragesymbolgrouppatterns"}) {
      new File(source, dir).mkdirs();
    }
    // The group carries the availability script, exposure unit, line and name that the output
    // moves onto the coverage and the line pattern; its LineCovGroupLookup is not checked below.
    write(new File(source, "coveragepatterngroups/grp1.xml"), "<import>"
        + "<CoveragePatternGroup public-id=\"grp1\"><ApplicableExposureUnit public-id=\"PAVehicleEU\"/>"
        + "<CoverageLevel>EULevel</CoverageLevel><StandardCoverage>false</StandardCoverage>"
        + "<AvailabilityScript>vehicles &gt; 0</AvailabilityScript><PolicyLinePattern public-id=\"PersonalAutoLine\"/>"
        + "<Name>Vehicle coverages</Name></CoveragePatternGroup>"
        + "<LineCovGroupLookup public-id=\"g-l\"><Availability>Available</Availability>"
        + "<StartEffectiveDate>2004-01-01 00:00:00.000</StartEffectiveDate></LineCovGroupLookup></import>");
    // The coverage's own "true" availability script is replaced by the group's, and its selection
    // script is appended to its initialise script.
    write(new File(source, "coveragepatterns/cov1.xml"), "<import>"
        + "<CoveragePattern public-id=\"cov1\"><CoveragePatternGroup public-id=\"grp1\"/>"
        + "<AvailabilityScript>true</AvailabilityScript><CoverageSubtype>X</CoverageSubtype><Existence>Required</Existence>"
        + "<InitializeScript>init()</InitializeScript><OnSelectionScript>select()</OnSelectionScript><Name>Collision</Name>"
        + "</CoveragePattern><LineLevelCovLookup public-id=\"c-l\"><Availability>Available</Availability>"
        + "<StartEffectiveDate>2005-01-01 00:00:00.000</StartEffectiveDate></LineLevelCovLookup></import>");
    write(new File(source, "policylinepatterns/PersonalAutoLine.xml"),
        "<import><PolicyLinePattern public-id=\"PersonalAutoLine\"><Name>Personal auto</Name></PolicyLinePattern></import>");
    write(new File(source, "questionsets/qs1.xml"), "<import><QuestionSet public-id=\"qs1\"><Name>Q</Name></QuestionSet></import>");

    // An empty environment map and no prompt input; the tool's own message marks the end of the
    // run.
    String out = bash(tmp.getRoot(), Map.of(), 60, javaCommand(TahomaToRainerUpgradeTool.class.getName()));

    assertTrue(out, out.contains("Upgrade completed in "));
    File target = new File(tmp.getRoot(), "C:\\Documents and Settings\\jdoe\\Desktop\\test-output");
    // The expected file shows attributes in alphabetical order, Required turned into Electable, X
    // into PersonalVehicleCov, the group id as coverageCategory, "init()" and "select()" joined by
    // a newline, and an empty CovTerms element.
    assertEquals(String.join("\n", "<?xml version=\"1.0\"?>", "<CoveragePattern",
        "    coverageCategory=\"grp1\"", "    coverageSubtype=\"PersonalVehicleCov\"", "    existence=\"Electable\"",
        "    name=\"Collision\"", "    owningEntityType=\"PersonalVehicle\"", "    public-id=\"cov1\">",
        "  <AvailabilityScript>vehicles &gt; 0</AvailabilityScript>", "  <InitializeScript>init()", "select()</InitializeScript>",
        "  <CovTerms/>", "</CoveragePattern>", ""), read(new File(target, "coveragepatterns/cov1.xml")));
    // The coverage's LineLevelCovLookup is written to a separate file as a CoverageLookup with the
    // same public id.
    assertTrue(read(new File(target, "coveragepatterns/cov1-lookups.xml")).contains("<CoverageLookup public-id=\"c-l\">"));
    // The group's Name and public id reappear as a CoverageCategory nested in the line pattern's
    // CoverageCategories.
    assertTrue(read(new File(target, "policylinepatterns/PersonalAutoLine.xml")).contains(String.join("\n",
        "  <CoverageCategories>", "    <CoverageCategory", "        name=\"Vehicle coverages\"", "        public-id=\"grp1\"/>")));
    // Groups survive only as categories, so the output has no coveragepatterngroups folder.
    assertTrue(!new File(target, "coveragepatterngroups").exists());
  }

  /**
   * UTF-8 is fixed on both sides, so the comparison does not depend on the platform charset.
   */
  private static void write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}
