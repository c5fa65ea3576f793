// Stands in for the platform's multimap: a list of values for each key, keys in insertion order.
package com.elnovio.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapOfLists<K, V> {
  private final Map<K, List<V>> _map = new LinkedHashMap<>();

  /** The values of the key, or null when it has none. */
  public List<V> get(K key) {
    return _map.get(key);
  }

  public void add(K key, V value) {
    _map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public void addAll(K key, Collection<? extends V> values) {
    _map.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
  }

  public Map<K, List<V>> getBackingMap() {
    return _map;
  }
}
