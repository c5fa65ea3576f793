/*
 * Stands in for the permission cache in tests. Each static init variant builds a new instance,
 * configures it and hands it to PLDependencies.setPermissionCache. State is four maps from user
 * key to a lazily created HashSet, which the add methods fill and the lookup methods read,
 * answering an empty set for unknown users. hasPermission consults its map only after the
 * always-true flag is switched off; the group, zone and supervised-user lookups read their maps
 * regardless of the flag.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionCache;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionCacheMock implements PermissionCache
{
  private Map     _userMap = new HashMap();
  private Map     _groupSetMap = new HashMap();
  private Map     _supervisedUserMap = new HashMap();
  private Map     _securityZoneMap = new HashMap();
  
  /**
   * Defaults to true, so plain init() grants every permission without any setup; only
   * hasPermission looks at this flag.
   */
  private boolean _alwaysReturnTrue = true;
  
  public static void init() {
	  PermissionCacheMock permCache = new PermissionCacheMock();
	  init(permCache);
  }

  public static void initWithNoPermissions() {
    PermissionCacheMock permCache = new PermissionCacheMock();
    // With the flag off and nothing added, hasPermission returns false for every user and type
    // until permissions are added to the registered instance.
    permCache.setAlwaysReturnTrue( false );
    init( permCache );
  }
	
  public static void initWithPermissionForCurrentUser(SystemPermissionType permissionType) {
    PermissionCacheMock permCache = new PermissionCacheMock();
    permCache.setAlwaysReturnTrue( false );
    // The current user ID is read once here, so the common dependencies must already know the
    // current user; switching users later does not move the grant.
    permCache.addPermission( PLDependencies.getCommonDependencies().getCurrentUserID(), permissionType );
    init( permCache );
  }

  private static void init(PermissionCacheMock permCache) {
  	PLDependencies.setPermissionCache(permCache);
  }

  public void start() throws Exception { /* nop */ }
  public void stop() throws Exception { /* nop */ }

  public boolean hasPermission(Key userID, SystemPermissionType permissionType)
	{
    if (_alwaysReturnTrue)
    {
      return true;
    } 
    else
    {
      // Lookup relies on Key's equals and hashCode; a user never given a permission has no entry
      // and gets false.
      Set permissions = (Set) _userMap.get( userID );
      if ( permissions == null )
      {
        return false;
      } 
      else
      {
        return permissions.contains( permissionType );
      } 
    } 
	}
  
  public Set getGroupIDSet(Key userID) {
    Set set = (Set)_groupSetMap.get( userID );
    if ( set == null ) {
      // The shared empty set is immutable, whereas a stored set is returned as the live internal
      // set, so changes a caller makes to it show up in later lookups.
      return Collections.EMPTY_SET;
    } 
    return set;
  }
  
  public Set getSupervisedUserIDSet(Key userID) {
    Set set = (Set)_supervisedUserMap.get( userID );
    if ( set == null ) {
      return Collections.EMPTY_SET;
    } 
    return set;
  }
  
  public Set getSecurityZoneIDSet(Key userID) {
    Set set = (Set)_securityZoneMap.get( userID );
    if ( set == null ) {
      return Collections.EMPTY_SET;
    } 
    return set;
  }
  
  public void setAlwaysReturnTrue(boolean alwaysReturnTrue) {
    _alwaysReturnTrue = alwaysReturnTrue;
  }
  
  public void addPermission(Key userID, SystemPermissionType permission)
	{
    addPermissions( userID, new SystemPermissionType[] { permission } );
	}
  
  public void clearPermissions(Key userID)
  {
    // Leaves the emptied set in the map, so the user then holds no permissions; an unknown user is
    // a no-op.
    Set set = (Set)_userMap.get( userID );
    if ( set == null )
    {
      return;
    }
    set.clear();
  }
  
  public void addPermissions(Key userID, SystemPermissionType[] permissions)
	{
    // Repeated grants of the same type collapse in the HashSet.
    Set set = (Set)_userMap.get( userID );
    if ( set == null )
    {
    	set = new HashSet();
    	_userMap.put( userID, set);
    } 
    for (int i = 0; i < permissions.length; i++)
    {
      set.add( permissions[i] );
    }
	}
  
  public void addToGroupSet(Key userID, Key groupID)
  {
    Set set = (Set)_groupSetMap.get( userID );
    if ( set == null )
    {
      set = new HashSet();
      _groupSetMap.put( userID, set );
    } 
    set.add( groupID );
  }
  
  public void addToSecurityZoneSet(Key userID, Key securityZoneID)
  {
    Set set = (Set)_securityZoneMap.get( userID );
    if ( set == null )
    {
      set = new HashSet();
      _securityZoneMap.put( userID, set );
    } 
    set.add( securityZoneID );
  }
  
  public void addToSupervisedUserSet(Key userID, Key supervisedUserID)
  {
    Set set = (Set)_supervisedUserMap.get( userID );
    if ( set == null )
    {
      set = new HashSet();
      _supervisedUserMap.put( userID, set );
    } 
    set.add( supervisedUserID );
  }
}
