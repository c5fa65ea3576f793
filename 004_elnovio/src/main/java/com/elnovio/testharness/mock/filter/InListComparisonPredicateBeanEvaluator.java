/*
 * Filters a bean collection in place by an IN-list predicate. A bean stays only when its column
 * value equals at least one list entry under ObjectValueComparator with the equality relop. A
 * function column throws before any bean is touched.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import java.util.Collection;
import java.util.Iterator;

public class InListComparisonPredicateBeanEvaluator extends PredicateBeanEvaluator {

  public InListComparisonPredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {
    if(getInlistPredicate().getColumn() instanceof SQLFunctionColumn) {
      throw new IllegalArgumentException("SQL Functions not yet supported for in list predicate");
    }

    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();

      Object beanValue = getBeanValue(bean, getInlistPredicate().getColumn().getProperty());
      Object[] values = getInlistPredicate().getValues();

      boolean found = false;
      
      for(int i = 0; i < values.length; i++ ) {
        Object value = values[i];
        
        // A bean entry is compared by its id. For example, a list holding beanA matches a bean
        // whose column value equals beanA's id.
        if (value instanceof KeyableBean) {
          // if the value is a bean, find the id and compare that
          value = ((KeyableBean) value).getId();
        }

        // The first equal entry ends the scan. With an empty list nothing is ever found, so every
        // bean is removed.
        if(ObjectValueComparator.compareValues(Relop.EQ_RELOP, beanValue, value)) {
          found = true;
          break;
        }        
      }

      if(!found) {
        iterator.remove();
      }
    }
  }

  public boolean canFilterPredicate(TableObjectImpl to) {
    return getInlistPredicate().getColumn().getExposedTableName().equals(to._baseTableAlias.getAliasName());
  }

  private InListComparisonPredicate getInlistPredicate() {
    return (InListComparisonPredicate) getPredicate();
  }
}
