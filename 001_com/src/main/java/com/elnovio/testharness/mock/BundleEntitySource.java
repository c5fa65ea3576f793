/*
 * Adapts an EntityBundleImpl to the EntitySource interface and is created only through
 * newBundleEntitySource. Bean loading, refreshing and array-ID lookups go through the bundle
 * itself, while every eff-dated lookup goes to the bundle's backing entity source.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;

import gw.entity.IArrayPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.effdate.EffDatedKey;
import gw.pl.persistence.core.entity.KeyableBean;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity source that loads through a bundle.
 */
public class BundleEntitySource implements EntitySource {
  private EntityBundleImpl _bundle;

  private BundleEntitySource( EntityBundleImpl bundle ) {
    _bundle = bundle;
  }

  public KeyableBean loadBean( Key id ) {
    return _bundle.loadBean( id );
  }

  @Override
  public List loadBeans( Collection ids ) {
    return _bundle.loadBeans( ids );
  }

  public Collection refreshBeans( Collection dboBeans ) {
    return _bundle.refreshBeans( dboBeans );
  }

  public Set<Key> loadArrayIds( Key ownerId, IArrayPropertyInfo arrayProperty ) {
    // Reuses the set version with a one-key set and picks out that owner's entry. ImmutableSet.of
    // rejects a null owner with NullPointerException.
    return loadArrayIds( ImmutableSet.of( ownerId ), arrayProperty ).get( ownerId );
  }

  public Map<Key, Set<Key>> loadArrayIds( Set<Key> ownerIds, IArrayPropertyInfo arrayProperty ) {
    // Each owner gets its own bundle array load, keyed by ArrayDeltaKey.createKey, and
    // KeyUtil.getIds reduces the loaded array to IDs. An empty owner set yields an empty map.
    Map<Key, Set<Key>> result = Maps.newHashMap();
    for (Key owner : ownerIds) {
      result.put( owner, KeyUtil.getIds( _bundle.loadArray( arrayProperty, ArrayDeltaKey.createKey( owner ) ) ) );
    }
    return result;
  }

  @Override
  public Set<Key> loadEffDatedArrayIds( EffDatedKey parent, IArrayPropertyInfo info ) {
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds( parent, info );
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds( Set<EffDatedKey> parents, IArrayPropertyInfo info ) {
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds( parents, info );
  }

  public Set<Key> loadEffDatedIds( EffDatedKey key ) {
    return _bundle.getBackingEntitySource().loadEffDatedIds( key );
  }

  public Map<EffDatedKey, Set<Key>> loadEffDatedIds( Collection<EffDatedKey> keys ) {
    return _bundle.getBackingEntitySource().loadEffDatedIds( keys );
  }

  /**
   * Returns the interface type, so callers cannot reach the wrapped bundle through the result.
   */
  public static EntitySource newBundleEntitySource( EntityBundleImpl bundle ) {
    return new BundleEntitySource( bundle );
  }
}
