/*
 * Runs RuleRepositoryReportTool on an application with one validation rule set holding one rule,
 * and checks the XML report and the stylesheet written beside it. The set's name and description
 * come from its annotations. Its rules come from the _dir folder next to it, which holds order.txt
 * and the rule class. Each condition and action is taken from the text between the start and end
 * markers and escaped for XML. Two later runs check an application without a rules folder and a
 * call lacking -destdir.
 */
package com.elnovio.tools.rules;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RuleRepositoryReportToolTest {

  @Test
  public void writesTheRuleSetsAndRulesWithTheStylesheetBeside() throws Exception {
    File app = Files.createTempDirectory("app").toFile();
    write(app, "version.properties", "app.name=Claims\napp.code=cc\n");
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/configuration/config/rules/Validation/ClaimRules.grs", "package rules.Validation\n\n"
        + "@gw.rules.RuleName(\"Claim Validation Rules\")\n@gw.rules.RuleSetDescription(\"Checks a claim\")\n"
        + "class ClaimRules {\n}\n");
    write(app, "modules/configuration/config/rules/Validation/ClaimRules_dir/order.txt", "CheckNumber\n");
    write(app, "modules/configuration/config/rules/Validation/ClaimRules_dir/CheckNumber.gr",
        "package rules.Validation.ClaimRules_dir\n\n@gw.rules.RuleName(\"Check number\")\nclass CheckNumber {\n"
        + "  static function doCondition(claim : String) : boolean {\n    return /*start00rule*/claim == null/*end00rule*/\n  }\n"
        + "  static function doAction(claim : String) {\n    /*start00rule*/print(\"a < b\")/*end00rule*/\n  }\n}\n");

    runIn(app, true, RuleRepositoryReportTool.class.getName(), "-destdir", "out");

    String report = read(app, "out/RuleRepositoryReport.xml");
    // The title starts from app.name in version.properties. Its trailing part, matched later as
    // digits and dashes, changes between runs, so only the prefix is compared here.
    assertTrue(report, report.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<?xml-stylesheet type=\"text/xsl\" href=\"RuleRepositoryReport.xslt\"?><report title=\"Claims Rule Repository - "));
    // The quotes in the action stay as written, while < becomes &lt;.
    assertTrue(report, report.contains("<rulesets type=\"Validation Rule Sets\"><ruleset name=\"Claim Validation Rules\" "
        + "description=\"Checks a claim\"><rules><rule name=\"Check number\"><conditions>claim == null</conditions>"
        + "<actions>print(\"a &lt; b\")</actions></rule></rules></ruleset></rulesets></report>"));
    assertTrue(new File(app, "out/RuleRepositoryReport.xslt").isFile());

    // an application without rule sets gets a report without rulesets
    assertTrue(new File(app, "modules/configuration/config/rules").renameTo(new File(app, "rules")));
    runIn(app, true, RuleRepositoryReportTool.class.getName(), "-destdir", "none");
    assertTrue(read(app, "none/RuleRepositoryReport.xml").matches(".*<report title=\"Claims Rule Repository - [-0-9]+\"></report>"));

    // Without -destdir the tool reports the missing option instead of writing a report.
    String usage = runIn(app, true, RuleRepositoryReportTool.class.getName());
    assertTrue(usage, usage.contains("Missing required option: destdir"));
  }
}
