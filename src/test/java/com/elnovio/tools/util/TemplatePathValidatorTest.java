/*
 * Builds a small application folder with a datatype, a typelist and two entities, then runs
 * TemplatePathValidator in a child process over a .vm template. The assertions check which dotted
 * paths it reports: only those that name no entity or no member of one.
 */
package com.elnovio.tools.util;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplatePathValidatorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsTemplatePathsThatNameNoEntityOrMemberAndNotTheFieldsOfEntities() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/datatypes/varchar.dti", "<datatype valueType=\"java.lang.String\"/>");
    write(app, "modules/configuration/config/metadata/typelist/ClaimState.tti", "<typelist name=\"ClaimState\"><typecode code=\"open\"/></typelist>");
    // Claim has the columns ClaimNumber and Agent_Ext and the typekey State, and Note reaches
    // Claim through a foreign key, so Note.Claim.State.Code resolves through both entities.
    write(app, "modules/configuration/config/metadata/entity/Claim.eti", "<entity entity=\"Claim\" table=\"claim\" type=\"retireable\">"
        + "<column name=\"ClaimNumber\" type=\"varchar\"/><column name=\"Agent_Ext\" type=\"varchar\"/><typekey name=\"State\" typelist=\"ClaimState\"/></entity>");
    write(app, "modules/configuration/config/metadata/entity/Note.eti", "<entity entity=\"Note\" table=\"note\" type=\"editable\">"
        + "<foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    // The first line holds only resolvable paths, one ending in a method call. The second holds
    // three bad ones: an unknown member, an unknown root and a path through an unknown member. The
    // "##" line is a comment.
    write(app, "letter.vm", "Claim $Claim.ClaimNumber ($!{Note.Claim.State.Code}, $Claim.ClaimNumber.length())\n"
        + "Claim $Claim.Nothing by $Adjuster.Name for $Claim.Agent_Ext, ${Claim.Missing.Code}\n"
        + "## $Claim.InComment is a comment\nSent on $date.today to $!{customer}.\n");

    // The application root is given as "." and resolves against the working folder app. The
    // template path is relative to it as well.
    String out = bash(app, Map.of(), 60, javaCommand(TemplatePathValidator.class.getName(), ".", "letter.vm"));

    // Each reported path stands on its own line after the header, hence the "\n" on both sides in
    // the check below.
    assertTrue(out, out.startsWith("Potential errors found: \n"));
    for (String path : new String[]{"Claim.Nothing", "Adjuster.Name", "Claim.Missing.Code"}) {
      assertTrue(out, out.contains("\n" + path + "\n"));
    }
    // Resolvable paths, the commented one, $date.today and $!{customer} must not appear anywhere
    // in the output.
    assertFalse(out, out.contains("InComment") || out.contains("date") || out.contains("customer") || out.contains("ClaimNumber")
        || out.contains("State") || out.contains("Agent"));
  }
}
