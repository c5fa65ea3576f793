/*
 * Wraps another Equivalence and caches its hash and equality results per object identity, so
 * repeated comparisons of the same nodes call the delegate once. Entries are never evicted. Cached
 * results hold only while the cached objects are not modified.
 */
package com.elnovio.tools.upgrade2.merge.format.xml;

import com.google.common.base.Equivalence;
import com.google.common.base.Supplier;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.IdentityHashMap;
import java.util.Map;

public class MemoizingEquivalence<T> extends Equivalence<T> {

  private final Map<T, Integer> _hashMap = new IdentityHashMap<T, Integer>();
  private final Table<T, T, Boolean> _eqTable =
      Tables.newCustomTable(new IdentityHashMap<T, Map<T, Boolean>>(),
          new Supplier<Map<T, Boolean>>() {
            @Override
            public Map<T, Boolean> get() {
              return new IdentityHashMap<T, Boolean>();
            }
          });
  private final Equivalence<T> _delegate;

  public MemoizingEquivalence(Equivalence<T> delegate) {
    _delegate = delegate;
  }

  @Override
  protected boolean doEquivalent(T a, T b) {
    // The key is the ordered pair (a, b), so (b, a) is computed and cached separately.
    Boolean v = _eqTable.get(a, b);
    if (v == null) {
      v = _delegate.equivalent(a, b);
      _eqTable.put(a, b, v);
    }
    return v;
  }

  @Override
  protected int doHash(T t) {
    Integer v = _hashMap.get(t);
    if (v == null) {
      v = _delegate.hash(t);
      _hashMap.put(t, v);
    }
    return v;
  }
}
