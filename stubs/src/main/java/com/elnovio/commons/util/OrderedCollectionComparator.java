// Stands in for the platform's comparator of ordered collections: element by element with the
// element comparator; where one collection is the start of the other, the shorter comes first.
package com.elnovio.commons.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class OrderedCollectionComparator<T> implements Comparator<Collection<? extends T>> {
  private final Comparator<? super T> _elementComparator;

  public OrderedCollectionComparator(Comparator<? super T> elementComparator) {
    _elementComparator = elementComparator;
  }

  @Override
  public int compare(Collection<? extends T> c1, Collection<? extends T> c2) {
    Iterator<? extends T> i1 = c1.iterator();
    Iterator<? extends T> i2 = c2.iterator();
    while (i1.hasNext() && i2.hasNext()) {
      int cmp = _elementComparator.compare(i1.next(), i2.next());
      if (cmp != 0) {
        return cmp;
      }
    }
    return Boolean.compare(i1.hasNext(), i2.hasNext());
  }
}
