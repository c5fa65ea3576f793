/*
 * Base for predicate evaluators. It holds one predicate, which subclasses cast to their own
 * predicate type. Subclasses remove non-matching beans in filter and report through
 * canFilterPredicate whether the predicate applies to a given table object.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.entity.IEntityPropertyInfo;

import java.util.Collection;

public abstract class PredicateBeanEvaluator {
  private Predicate _predicate;

  public PredicateBeanEvaluator(Predicate predicate) {
      _predicate = predicate;
    }

  protected Predicate getPredicate() {
    return _predicate;
  }

  public abstract void filter(Collection evaluatorResult, EntitySourceMock source);
  
  /**
   * Reads the field straight from the bean, and each subclass does all its column lookups through
   * it.
   */
  protected Object getBeanValue(Bean bean, IEntityPropertyInfo ourFieldToTest) {
    return bean.getFieldValue(ourFieldToTest);
  }

  public abstract boolean canFilterPredicate(TableObjectImpl to);
  
}
