/*
 * Removes from a bean collection, in place, every bean for which
 * ObjectValueComparator.compareBetweenValues rejects the column value against the predicate's two
 * bounds. Function columns are refused, and canFilterPredicate limits use to predicates whose
 * column belongs to the table object's base alias.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import java.util.Collection;
import java.util.Iterator;

public class BetweenPredicateBeanEvaluator extends PredicateBeanEvaluator{
  
  public BetweenPredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {
    Object value1 = getBetweenPredicate().getValue1();
    Object value2 = getBetweenPredicate().getValue2();
    
    // The check runs before the loop, so an unsupported column throws before any bean has been
    // removed.
    if(getBetweenPredicate().getColumn() instanceof SQLFunctionColumn) {
      throw new IllegalArgumentException("Functions not supported in between columns");
    }
    
    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      Object beanValue = getBeanValue(bean, getBetweenPredicate().getColumn().getProperty());
      
      if(!ObjectValueComparator.compareBetweenValues(beanValue, value1, value2)) {
        iterator.remove();
      }
    }
  }

  /**
   * True only when the column's exposed table name equals the base alias name.
   * RestrictionBeanEvaluator returns any other predicate to its caller instead of filtering it.
   */
  public boolean canFilterPredicate(TableObjectImpl to) {
    return getBetweenPredicate().getColumn().getExposedTableName().equals(to._baseTableAlias.getAliasName());
  }

  private BetweenPredicate getBetweenPredicate() {
    return (BetweenPredicate) getPredicate();
  }
}
