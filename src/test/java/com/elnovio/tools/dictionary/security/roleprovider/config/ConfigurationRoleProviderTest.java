/*
 * Tests how ConfigurationRoleProvider builds roles from two CSV import files in a temporary module
 * folder. The @Before method installs a ConfigFileAccess over a single module rooted at that
 * folder, so each test's CSV writes land where the provider reads. The @After method clears that
 * shared holder again. Each test writes the roles and role privileges files, calls getRoles once,
 * and checks the result through describe or through the innermost exception message.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.Module;
import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The roles of the security dictionary, read from the configuration module's roles and role
 * privileges import files; the system permissions are those of the test resources' typelist.
 */
public class ConfigurationRoleProviderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void useTheConfigurationModule() {
    // The module is named "configuration" under both names and has no source folders, so only its
    // config files on disk matter.
    IModuleSpec spec = new IModuleSpec() {
      public String getName() {
        return "configuration";
      }

      public String getFullyQualifiedName() {
        return "configuration";
      }

      public IModuleSrcSpec[] getSources() {
        return new IModuleSrcSpec[0];
      }
    };
    // INSTANCE is static shared state, so this setup must run before getRoles and must be undone
    // after each test.
    ConfigFileAccess.INSTANCE.set(new ConfigFileAccess(Collections.singletonList(new Module(tmp.getRoot(), spec))));
  }

  @After
  public void forgetTheModule() {
    // Clears the shared holder so a later test does not read files from this test's deleted
    // temporary folder.
    ConfigFileAccess.INSTANCE.set(null);
  }

  @Test
  public void rolesComeByNameWithTheSystemPermissionsOfTheirPrivileges() throws Exception {
    // The viewer description is quoted because it holds a comma; the expected text in the viewer
    // assertion shows that quoting is honoured.
    write(tmp.getRoot(), "config/import/roles.csv",
        "Role,public-id,name,description\nRole,viewer,Viewer,\"Reads, and only reads\"\nRole,admin,Administrator,Everything\n");
    // Admin gets two privileges and viewer one, so the result shows both a single permission and a
    // merged list.
    write(tmp.getRoot(), "config/import/roleprivileges.csv", "RolePrivilege,public-id,role.public-id,permission\n"
        + "RolePrivilege,p1,viewer,viewdoc\nRolePrivilege,p2,admin,olddoc\nRolePrivilege,p3,admin,viewdoc\n");

    List<Role> roles = new ConfigurationRoleProvider().getRoles(new SecurityDictionaryBuilder());

    // Admin comes first although viewer is listed first in roles.csv, so the roles are ordered by
    // public id.
    assertEquals(2, roles.size());
    assertEquals("admin Administrator Everything [olddoc, viewdoc]", describe(roles.get(0)));
    assertEquals("viewer Viewer Reads, and only reads [viewdoc]", describe(roles.get(1)));
  }

  @Test
  public void aPrivilegeOfAnUnknownPermissionStopsTheRead() throws Exception {
    // This roles file has no description column, which the read accepts.
    write(tmp.getRoot(), "config/import/roles.csv", "Role,public-id,name\nRole,viewer,Viewer\n");
    write(tmp.getRoot(), "config/import/roleprivileges.csv",
        "RolePrivilege,public-id,role.public-id,permission\nRolePrivilege,p1,viewer,editdoc\n");
    // The AssertionError is an Error, not a RuntimeException, so the catch below does not swallow
    // it when getRoles returns normally.
    try {
      new ConfigurationRoleProvider().getRoles(new SecurityDictionaryBuilder());
      throw new AssertionError("read a privilege of an unknown permission");
    } catch (RuntimeException e) {
      // The failure may be wrapped in other exceptions, so the loop walks down to the innermost
      // cause and checks only its message.
      Throwable cause = e;
      while (cause.getCause() != null) {
        cause = cause.getCause();
      }
      assertEquals("Unknown system permission: editdoc", cause.getMessage());
    }
  }

  /**
   * Builds "publicId name description [codes]" from a role. The brackets and ", " come from
   * List.toString; for example admin gives "admin Administrator Everything [olddoc, viewdoc]".
   */
  private static String describe(Role role) {
    List<String> codes = new ArrayList<>();
    for (SystemPermissionRef ref : role.getPermissions().getSystemPermissionRefs()) {
      codes.add(ref.getCode());
    }
    return role.getPublicId() + " " + role.getName() + " " + role.getDescription() + " " + codes;
  }
}
