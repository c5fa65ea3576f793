// Stands in for the platform's case-insensitive map: string keys that differ only in case are the
// same key; the key first put is the one kept.
package gw.util;

import java.util.Comparator;
import java.util.TreeMap;

public class CiHashMap<K, V> extends TreeMap<K, V> {
  @SuppressWarnings("unchecked")
  public CiHashMap() {
    super((Comparator<K>) (Comparator<?>) String.CASE_INSENSITIVE_ORDER);
  }
}
