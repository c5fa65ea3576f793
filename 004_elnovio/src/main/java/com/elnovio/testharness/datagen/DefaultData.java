/*
 * Names the default root group, security zone and standard roles, and chooses which lookup to use.
 * instance() returns the metadata-backed implementation when the static flag is set and the
 * database-backed one otherwise. Subclasses supply the group, zone and role lookups. The role
 * getters here only pass the matching name constant to getRoleByName.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.SecurityZone;

/**
 * This class provides the names of default entities and looks them up.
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
   * Both implementations are created once when this class loads, and the flag only picks between
   * them, so each keeps its own cache across switches.
   */
  private static DefaultData _databaseDefaultData = new DatabaseDefaultData();
  private static DefaultData _metadataDefaultData = new MetadataDefaultData();
  private static boolean _useMetadata = false;
  
  /**
   * Affects only later instance() calls; a reference taken earlier keeps its implementation.
   */
  public static void setUseMetadataDefaultData(boolean useMetadata) {
    _useMetadata = useMetadata;
  }  

  public static boolean is_useMetadata() {
  	return _useMetadata;
  }
  
  public static DefaultData instance() {
    if (_useMetadata)
      return _metadataDefaultData;
    else
      return _databaseDefaultData;
  }
    
  public abstract GroupBase getDefaultRootGroup();
  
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
