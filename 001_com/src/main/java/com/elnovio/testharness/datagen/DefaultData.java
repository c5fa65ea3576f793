/*
 * Gives test code the default root group, the default security zone and the standard roles through
 * one of two shared implementations. DatabaseDefaultData queries stored rows, and
 * MetadataDefaultData imports the default data files. instance() picks between them on each call
 * from the static _useMetadata flag. The named role getters all resolve through getRoleByName with
 * the name constants below.
 */
package com.elnovio.testharness.datagen;

import gw.pl.community.entity.Group;
import gw.pl.security.entity.Role;
import gw.pl.security.entity.SecurityZone;

/**
 * Finds default data, either in the database or in the default data files.
 */
public abstract class DefaultData {

  public static final String DEFAULT_ROOT_GROUP_NAME = "Default Root Group";
  public static final String DEFAULT_SECURITY_ZONE_NAME = "Default Security Zone";

  public static final String ADJUSTER_ROLE_NAME = "Adjuster";
  public static final String TRUSTED_ROLE_NAME = "Trusted for Sensitive Claims";
  public static final String SUPERVISOR_ROLE_NAME = "Claims Supervisor";
  public static final String MANAGER_ROLE_NAME = "Manager";
  public static final String SUPERUSER_ROLE_NAME = "Superuser";

  /**
   * Both implementations are created once when the class loads, so each keeps its cache across
   * switches made with setUseMetadataDefaultData until clear() is called on it.
   */
  private static DefaultData _databaseDefaultData = new DatabaseDefaultData();
  private static DefaultData _metadataDefaultData = new MetadataDefaultData();

  private static boolean _useMetadata = false;

  public static void setUseMetadataDefaultData(boolean useMetadata) {
    _useMetadata = useMetadata;
  }

  public static boolean is_useMetadata() {
    return _useMetadata;
  }

  public static DefaultData instance() {
    if (_useMetadata) {
      return _metadataDefaultData;
    } else {
      return _databaseDefaultData;
    }
  }

  public abstract Group getDefaultRootGroup();

  public abstract SecurityZone getDefaultSecurityZone();

  public abstract Role getRoleByName(String name);

  public Role getDefaultAdjusterRole() {
    return getRoleByName(ADJUSTER_ROLE_NAME);
  }

  public Role getTrustedRole() {
    return getRoleByName(TRUSTED_ROLE_NAME);
  }

  public Role getSupervisorRole() {
    return getRoleByName(SUPERVISOR_ROLE_NAME);
  }

  public Role getManagerRole() {
    return getRoleByName(MANAGER_ROLE_NAME);
  }

  public Role getSuperuserRole() {
    return getRoleByName(SUPERUSER_ROLE_NAME);
  }

  public abstract void clear();
}
