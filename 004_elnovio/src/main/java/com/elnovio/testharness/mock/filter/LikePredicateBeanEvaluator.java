/*
 * Filters a bean collection in place by a LIKE predicate reduced to plain string tests. A prefix
 * search uses startsWith and a contains search uses indexOf, and both sides are lower-cased when
 * the predicate ignores case. A bean whose column value is null is always removed, and a function
 * column throws before any bean is touched.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import java.util.Collection;
import java.util.Iterator;

public class LikePredicateBeanEvaluator extends PredicateBeanEvaluator{
  
  public LikePredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {
    if(getLikePredicate().getColumn() instanceof SQLFunctionColumn) {
      throw new IllegalArgumentException("SQL Functions not yet supported for LIKE predicate");
    }

    // only prefix and contains matching are supported
    String value = getLikePredicate().getValue();
    // The predicate value is lower-cased once outside the loop and each bean value is lower-cased
    // inside it, so "ABC" matches the prefix "ab" when case is ignored.
    if(getLikePredicate().isIgnoreCase()) {
      value = value.toLowerCase();
    }
    
    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      Object beanValue = getBeanValue(bean, getLikePredicate().getColumn().getProperty());
      // A null value cannot match, so the bean is removed, and continue skips the toString and
      // lowercase calls below.
      if(beanValue == null) {
        iterator.remove();
        continue;
      }
      String beanValueStr = beanValue == null ? null : beanValue.toString();
      if (getLikePredicate().isIgnoreCase()) {
        beanValueStr = beanValueStr.toLowerCase();
      }
      
      // The predicate value is compared as literal text. For example, the prefix "ab" keeps "abc"
      // and drops "cab", while a contains search keeps both.
      if (!getLikePredicate().isContainsSearch()) {
        if(!beanValueStr.startsWith(value)) {
          iterator.remove();
        }
      }
      else { 
        if (beanValueStr.indexOf(value) == -1) {
          iterator.remove();
        }
      }
    }
  }

  public boolean canFilterPredicate(TableObjectImpl to) {
    return getLikePredicate().getColumn().getExposedTableName().equals(to._baseTableAlias.getAliasName());
  }

  private LikePredicate getLikePredicate() {
    return (LikePredicate) getPredicate();
  }
  
  
}
