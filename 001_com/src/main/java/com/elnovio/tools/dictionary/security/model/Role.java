package com.elnovio.tools.dictionary.security.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A role of the security dictionary's model: its public id, name, description and the system
 * permissions it grants.
 */
public class Role {
  private String _publicId;
  private String _name;
  private String _description;
  private Permissions _permissions = new Permissions();

  public String getPublicId() {
    return _publicId;
  }

  public void setPublicId(String publicId) {
    _publicId = publicId;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public Permissions getPermissions() {
    return _permissions;
  }

  public void setPermissions(Permissions permissions) {
    _permissions = permissions;
  }

  /**
   * The permissions a role grants, in the order they were added.
   */
  public static class Permissions {
    private final List<SystemPermissionRef> _systemPermissionRefs = new ArrayList<SystemPermissionRef>();

    public void addSystemPermissionRef(SystemPermissionRef ref) {
      _systemPermissionRefs.add(ref);
    }

    public List<SystemPermissionRef> getSystemPermissionRefs() {
      return Collections.unmodifiableList(_systemPermissionRefs);
    }
  }
}
