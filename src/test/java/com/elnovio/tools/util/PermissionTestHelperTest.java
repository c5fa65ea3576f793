/*
 * Runs PermissionTestHelper.main to write a roles file and a privileges file from the permission
 * typelist on the class path and checks both. It then runs the tool again in a child JVM with one
 * argument and expects the usage text and an untouched roles file.
 */
package com.elnovio.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import com.elnovio.tools.ToolProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PermissionTestHelperTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The typelist comes from typelist/SystemPermissionType.tti among the test resources. */
  @Test
  public void writesOneRoleAndOnePrivilegePerPermissionRetiredOnesIncluded() throws Exception {
    File roles = new File(tmp.getRoot(), "roles.xml");
    File privileges = new File(tmp.getRoot(), "privileges.xml");

    PermissionTestHelper.main(new String[] {roles.getPath(), privileges.getPath()});

    String rolesText = read(roles);
    // Splitting on "<Role " and subtracting one counts the Role elements; two are expected, one of
    // them for the olddoc permission.
    assertEquals(rolesText, 2, rolesText.split("<Role ").length - 1);
    assertTrue(rolesText.startsWith("<Role public-id=\"viewdoc\">"));
    assertTrue(rolesText.contains("<name>Only olddoc</name>"));
    assertTrue(read(privileges).contains("<RolePrivilege public-id=\"test:1\">" + System.lineSeparator()
        + "  <permission>olddoc</permission>"));

    // With only the roles path the tool prints its usage text, and the next assertion shows that
    // the roles file written before keeps its exact content.
    assertTrue(ToolProcess.runIn(tmp.getRoot(), true, PermissionTestHelper.class.getName(), roles.getPath()).startsWith("Usage is:"));
    assertEquals(rolesText, read(roles));
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}
