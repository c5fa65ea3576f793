/*
 * Builds the role list for the security dictionary from configuration files. Roles are parsed and
 * copied into Role objects, then sorted by name ignoring case. Each role is given the system
 * permissions listed for its public ID in the parsed role-privilege data. The caller's builder
 * turns those permission keys into SystemPermissionRef entries.
 */
package com.elnovio.tools.dictionary.security.roleprovider.config;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.tools.dictionary.security.SecurityDictionaryBuilder;
import com.elnovio.tools.dictionary.security.model.Role;
import com.elnovio.tools.dictionary.security.model.SystemPermissionRef;
import com.elnovio.tools.dictionary.security.roleprovider.RolesProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import typekey.SystemPermissionType;

public class ConfigurationRoleProvider implements RolesProvider {
  @Override
  public List<Role> getRoles(final SecurityDictionaryBuilder securityDictionaryBuilder) {
    final List<RoleWrapper> roleImport = RoleParser.parse();
    // Iterables.transform is a lazy view that creates new Role objects on each pass. Copying it
    // into a list makes the sort and the permission step act on the same Role instances that are
    // returned.
    List<Role> roles = Lists.newArrayList(Iterables.transform(roleImport, new Function<RoleWrapper, Role>() {
      @Override
      public Role apply(RoleWrapper from) {
        Role role = new Role();
        role.setPublicId(from.getPublicId());
        role.setName(from.getName());
        role.setDescription(from.getDescription());
        return role;
      }
    }));

    // Sorting by name ignoring case puts "admin" and "Admin" next to each other. Their relative
    // order is then left as it was in the file.
    Collections.sort(roles, new Comparator<Role>() {
      @Override
      public int compare(Role o1, Role o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    });

    final RolePrivilegeImport rolePrivilegeImport = RolePrivilegeParser.parse();
    for (Role role : roles) {
      Role.Permissions permissions = new Role.Permissions();
      // For a public ID with no privileges, the multimap returns an empty collection, so that role
      // still gets an empty Permissions object.
      Iterable<SystemPermissionType> rolePrivilegesByPublicID = rolePrivilegeImport.getRolePrivilegesByPublicID(role.getPublicId());      
      List<SystemPermissionRef> systemPermissionRef = securityDictionaryBuilder.buildSystemPermissionRefs(rolePrivilegesByPublicID);
      for (SystemPermissionRef ref : systemPermissionRef) {
        permissions.addSystemPermissionRef(ref);
      }
      role.setPermissions(permissions);
    }

    return roles;
  }
}
