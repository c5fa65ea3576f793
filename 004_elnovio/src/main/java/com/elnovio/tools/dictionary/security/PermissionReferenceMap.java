/*
 * Collects references to permissions in two independent lists, one indexed by permission key and
 * one by system permission type, so that a single reference object can be filed under both. A list
 * is created on the first add for an index value. Looking up a value that was never added gives an
 * immutable empty list.
 */
package com.elnovio.tools.dictionary.security;

import com.elnovio.pl.system.security.PermissionKeys;
import typekey.SystemPermissionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple utility class to provide for usages of permission objects that will allow both
 * key and system permissions to reference the same usages.
 */
public class PermissionReferenceMap<T extends PermissionReference> {
  private Map<PermissionKeys.PermissionKey, List<T>> _byKey = new HashMap<PermissionKeys.PermissionKey, List<T>>();
  private Map<SystemPermissionType, List<T>> _byType = new HashMap<SystemPermissionType, List<T>>();

  public List<T> getReferences( PermissionKeys.PermissionKey key ) {
    List<T> references = _byKey.get(key);
    if( references == null ) {
      return Collections.emptyList();
    } else {
      // Returns the stored list itself, so later adds show up in it, and callers that change it
      // change the map.
      return references;
    }
  }

  public List<T> getReferences( SystemPermissionType type ) {
    List<T> references = _byType.get(type);
    if( references == null ) {
      return Collections.emptyList();
    } else {
      return references;
    }
  }

  /**
   * Duplicates are not checked; adding the same reference twice lists it twice.
   */
  public void addReference( PermissionKeys.PermissionKey key, T reference ) {
    List<T> referenceList = _byKey.get(key);
    if( referenceList == null ) {
      referenceList = new ArrayList<T>();
      _byKey.put(key, referenceList);
    }

    referenceList.add(reference);
  }

  public void addReference( SystemPermissionType type, T reference ) {
    List<T> referenceList = _byType.get(type);
    if( referenceList == null ) {
      referenceList = new ArrayList<T>();
      _byType.put(type, referenceList);
    }

    referenceList.add(reference);
  }
}
