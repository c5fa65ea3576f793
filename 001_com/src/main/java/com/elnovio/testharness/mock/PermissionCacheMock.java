/*
 * Replaces the permission cache in tests; the static init methods build an instance and register
 * it through PLDependencies. By default every permission check passes. After
 * setAlwaysReturnTrue(false), hasPermission looks up per-user permission sets filled by
 * addPermission or addPermissions. Group, supervised-user and security-zone sets are separate
 * per-user maps, filled by the addTo methods and read back by the matching getters.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionCache;

import gw.pl.persistence.core.Key;
import gw.pl.security.typekey.SystemPermissionType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionCacheMock implements PermissionCache
{
  private Map _userMap = new HashMap();
  private Map _groupSetMap = new HashMap();
  private Map _supervisedUserMap = new HashMap();
  private Map _securityZoneMap = new HashMap();
  /**
   * True by default, so a mock from init() grants every permission regardless of the maps.
   */
  private boolean _alwaysReturnTrue = true;

  public static void init()
  {
    init( new PermissionCacheMock() );
  }

  public static void initWithNoPermissions()
  {
    // With the flag off and an empty user map, every hasPermission call returns false.
    PermissionCacheMock permissionCacheMock = new PermissionCacheMock();
    permissionCacheMock.setAlwaysReturnTrue( false );
    init( permissionCacheMock );
  }

  public static void initWithPermissionForCurrentUser( SystemPermissionType permissionType )
  {
    PermissionCacheMock permissionCacheMock = new PermissionCacheMock();
    permissionCacheMock.setAlwaysReturnTrue( false );
    // The current user ID is read at init time, so the permission stays tied to that ID even if
    // the current user changes later.
    permissionCacheMock.addPermission( PLDependencies.getCommonDependencies().getCurrentUserID(), permissionType );
    init( permissionCacheMock );
  }


  private static void init( PermissionCacheMock permissionCacheMock )
  {
    PLDependencies.setPermissionCache( permissionCacheMock );
  }

  public void start() throws Exception
  {
  }

  public void stop() throws Exception
  {
  }

  public boolean hasPermission( Key userID, SystemPermissionType permissionType )
  {
    // While the flag is on, the user and permission arguments are not consulted.
    if( _alwaysReturnTrue )
    {
      return true;
    }
    else
    {
      Set permissions = (Set) _userMap.get( userID );
      if( permissions == null )
      {
        // An unknown user has no permissions rather than causing an error.
        return false;
      }
      return permissions.contains(permissionType);
    }
  }

  public Set<Key> getGroupIDSet( Key userID )
  {
    Set set = (Set) _groupSetMap.get( userID );
    if( set == null )
    {
      // Unknown users get the immutable empty set; known users get the stored set itself, so
      // changes made by the caller show up in later lookups.
      return Collections.EMPTY_SET;
    }
    else
    {
      return set;
    }
  }

  public Set<Key> getSupervisedUserIDSet( Key userID )
  {
    Set set = (Set) _supervisedUserMap.get( userID );
    if( set == null )
    {
      return Collections.EMPTY_SET;
    }
    else
    {
      return set;
    }
  }

  public Set<Key> getSecurityZoneIDSet( Key userID )
  {
    Set set = (Set) _securityZoneMap.get( userID );
    if( set == null )
    {
      return Collections.EMPTY_SET;
    }
    else
    {
      return set;
    }
  }

  public void setAlwaysReturnTrue( boolean alwaysReturnTrue )
  {
    _alwaysReturnTrue = alwaysReturnTrue;
  }

  public void addPermission( Key userID, SystemPermissionType permission )
  {
    addPermissions( userID, new SystemPermissionType[]{ permission } );
  }

  public void clearPermissions( Key userID )
  {
    Set set = (Set) _userMap.get( userID );
    if( set == null )
    {
      return;
    }
    // Empties the set but keeps the map entry; an unknown user is left as is.
    set.clear();
  }

  public void addPermissions( Key userID, SystemPermissionType[] permissions )
  {
    Set set = (Set) _userMap.get( userID );
    // The user's set is created on first use; adding a permission already present has no effect
    // because the set holds each value once.
    if( set == null )
    {
      set = new HashSet();
      _userMap.put( userID, set );
    }
    for( int i = 0; i < permissions.length; i++ )
    {
      set.add(permissions[i]);
    }
  }

  public void addToGroupSet( Key userID, Key groupID )
  {
    Set set = (Set) _groupSetMap.get( userID );
    if( set == null )
    {
      set = new HashSet();
      _groupSetMap.put( userID, set );
    }
    set.add(groupID);
  }

  public void addToSecurityZoneSet( Key userID, Key securityZoneID )
  {
    Set set = (Set) _securityZoneMap.get( userID );
    if( set == null )
    {
      set = new HashSet();
      _securityZoneMap.put( userID, set );
    }
    set.add(securityZoneID);
  }

  public void addToSupervisedUserSet( Key userID, Key supervisedUserID )
  {
    Set set = (Set) _supervisedUserMap.get( userID );
    if( set == null )
    {
      set = new HashSet();
      _supervisedUserMap.put( userID, set );
    }
    set.add(supervisedUserID);
  }

}
