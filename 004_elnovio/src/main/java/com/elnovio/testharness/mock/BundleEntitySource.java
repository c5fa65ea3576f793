/*
 * Serves entity loads from an EntityBundleImpl. Bean loads, refreshes and array id lookups go to
 * the bundle itself, while the effective-dated lookups pass straight to the bundle's backing
 * entity source. Instances come only from newBundleEntitySource, because the constructor is
 * private.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.pl.system.bundle.ArrayDeltaKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;

import gw.entity.IArrayPropertyInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BundleEntitySource implements EntitySource
{
  private EntityBundleImpl _bundle;

  private BundleEntitySource ( EntityBundleImpl bundle )
  {
    _bundle = bundle;
  }

  @Override
  public KeyableBean loadBean ( Key id )
  {
    return _bundle.loadBean(id);
  }

  @Override
  public List loadBeans ( Collection ids )
  {
    return _bundle.loadBeans(ids);
  }

  @Override
  public Collection refreshBeans ( Collection beans )
  {
    return _bundle.refreshBeans(beans);
  }

  @Override
  public Set<Key> loadArrayIds ( Key owner, IArrayPropertyInfo arrayInfo )
  {
    // Wraps the owner in a one-element set, runs the map version and picks that owner's entry; a
    // null owner makes ImmutableSet.of throw NullPointerException.
    return loadArrayIds(ImmutableSet.of(owner), arrayInfo).get(owner);
  }

  @Override
  public Map<Key, Set<Key>> loadArrayIds ( Set<Key> owners, IArrayPropertyInfo arrayInfo )
  {
    Map<Key, Set<Key>> arrayIds = Maps.newHashMap();
    // Each owner's array is read from the bundle through a delta key built from that owner, then
    // reduced to its ids; an empty owner set yields an empty map.
    for ( Key owner : owners )
    {
      arrayIds.put(
          owner,
          KeyUtil.getIds(
              _bundle.loadArray(arrayInfo,
                      ArrayDeltaKey.createKey(owner)
              )
          )
      );
    }
    return arrayIds;
  }

  @Override
  public Set<Key> loadEffDatedArrayIds ( EffDatedKey effDatedKey, IArrayPropertyInfo arrayInfo )
  {
    // Uses the backing entity source rather than the bundle, unlike loadArrayIds above.
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds(effDatedKey, arrayInfo);
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds ( Set<EffDatedKey> owners, IArrayPropertyInfo arrayInfo )
  {
    return _bundle.getBackingEntitySource().loadEffDatedArrayIds(owners, arrayInfo);
  }

  @Override
  public Set<Key> loadEffDatedIds ( EffDatedKey effDatedKey )
  {
    return _bundle.getBackingEntitySource().loadEffDatedIds(effDatedKey);
  }

  @Override
  public Map<EffDatedKey, Set<Key>> loadEffDatedIds ( Collection<EffDatedKey> effDatedKeys )
  {
    return _bundle.getBackingEntitySource().loadEffDatedIds(effDatedKeys);
  }

  public static EntitySource newBundleEntitySource (EntityBundleImpl bundle)
  {
    return new BundleEntitySource(bundle);
  }
}
