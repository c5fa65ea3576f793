/*
 * Builds an application's role, privilege, PCF and display-key files, runs the security dictionary
 * tool in its own process with HTML output, and reads the pages it writes. The first test checks
 * that a system permission's page links the role that holds it and the page that checks it, and
 * that the summary CSV has its row. The second checks that a page's permission expression keeps
 * its text around the link, and that the permission page is closed with balanced spans.
 */
package com.elnovio.tools.dictionary.security;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security dictionary's pages of an application holding roles, a privilege of one, a page that
 * checks the permission (with a widget whose label key is not defined) and the platform's display
 * keys; the system permissions are those of the test resources' typelist.
 */
public class SecurityDictionaryToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void linksEachSystemPermissionWithItsRolesAndPages() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    // Three roles are defined but only viewer is given the viewdoc privilege.
    write(app, "modules/configuration/config/import/roles.csv", "Role,public-id,name,description\nRole,viewer,Viewer,Reads\nRole,cv,ClaimViewer,Reads claims\nRole,ex,Examiner,Checks\n");
    write(app, "modules/configuration/config/import/roleprivileges.csv",
        "RolePrivilege,public-id,role.public-id,permission\nRolePrivilege,p1,viewer,viewdoc\n");
    // The page checks viewdoc in canVisit and in the widget's visible expression, and the widget's
    // label key is not in display.properties.
    write(app, "modules/configuration/config/web/pcf/DocPage.pcf",
        "<PCF><Page id=\"DocPage\" canVisit=\"perm.System.viewdoc\"><TextInput id=\"Odd\" label=\"displaykey.Web.Unknown\" visible=\"perm.System.viewdoc\"/></Page></PCF>");
    // Only the three display keys the dictionary uses for titles and the object-based label are
    // defined.
    write(app, "modules/configuration/config/locale/en_US/display.properties",
        "Java.Dictionary.Security.PermissionMap.Title=Permission keys\n"
        + "Java.Dictionary.Security.PermissionMap.SummaryTitle=Summary of the keys\n"
        + "Java.Dictionary.Security.Permission.ObjectBased.False=Not object-based\n");

    // The tool runs in a separate process with app as its working folder.
    runIn(app, true, SecurityDictionaryTool.class.getName(), "-destdir", "dict", "-outputFormat", "html");

    String permission = read(app, "dict/systempermissions/viewdoc.html");
    // The object-based label comes before the permission's name from the typelist.
    assertTrue(permission, permission.contains("Not object-based - View document"));
    assertTrue(permission, permission.contains("<a href=\"../roles/viewer.html\" target=\"detailFrame\">Viewer</a>"));
    assertTrue(permission, permission.contains("<a href=\"../pages/DocPage.html\" target=\"detailFrame\">DocPage</a>"));
    // The widget is listed by its id and type even though its label key is undefined.
    assertTrue(permission, permission.contains("Odd (TextInput)"));
    String page = read(app, "dict/pages/DocPage.html");
    assertTrue(page, page.contains("<a href=\"../systempermissions/viewdoc.html\">perm.System.viewdoc</a>"));
    String table = read(app, "dict/systempermissions/systempermission.csv");
    // The row has the permission's name, description and code, and "x" in one column.
    assertTrue(table, table.contains("View document,May view documents,viewdoc,,,x,"));
  }

  @Test
  public void writesAPagesExpressionAsTextAndClosesEachPage() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/configuration/config/import/roles.csv", "Role,public-id,name,description\n");
    write(app, "modules/configuration/config/import/roleprivileges.csv", "RolePrivilege,public-id,role.public-id,permission\n");
    write(app, "modules/configuration/config/locale/en_US/display.properties",
        "Java.Dictionary.Security.PermissionMap.Title=Permission keys\n"
        + "Java.Dictionary.Security.PermissionMap.SummaryTitle=Summary of the keys\n"
        + "Java.Dictionary.Security.Permission.ObjectBased.False=Not object-based\n");
    // The expression holds "&lt;", which the XML parser reads as "<".
    write(app, "modules/configuration/config/web/pcf/DocPage.pcf",
        "<PCF><Page id=\"DocPage\" canVisit=\"perm.System.viewdoc and docs.Count &lt; 2\"/></PCF>");

    runIn(app, true, SecurityDictionaryTool.class.getName(), "-destdir", "dict", "-outputFormat", "html");

    String page = read(app, "dict/pages/DocPage.html");
    // Only perm.System.viewdoc becomes a link, and the rest of the expression follows as text with
    // "<" written as "&lt;".
    assertTrue(page, page.contains("<a href=\"../systempermissions/viewdoc.html\">perm.System.viewdoc</a> and docs.Count &lt; 2"));
    String permission = read(app, "dict/systempermissions/viewdoc.html");
    // The permission page must end with the closing body and html tags even without any role
    // holding it.
    assertTrue(permission, permission.trim().endsWith("</body></html>"));
    // With limit -1, equal part counts mean every "<span" has a matching "</span>".
    assertEquals(permission, permission.split("<span", -1).length, permission.split("</span>", -1).length);
  }
}
