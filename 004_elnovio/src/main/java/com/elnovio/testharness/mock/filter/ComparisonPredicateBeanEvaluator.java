/*
 * Applies a comparison predicate to a bean collection in place, keeping a bean only when the
 * predicate's relop holds between its column value and the predicate value. The left side may be
 * an aggregate function, computed once over the incoming beans. The right side may be a literal, a
 * property read from the same bean, or a column of another entity type. A column of another type
 * is matched by scanning every bean of that type in the mock source.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ObjectValueComparator;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ComparisonPredicateBeanEvaluator extends PredicateBeanEvaluator {
  
  public ComparisonPredicateBeanEvaluator(Predicate predicate) {
    super(predicate);
  }

  public void filter(Collection evaluatorResult, EntitySourceMock source) {
    DBColumnData column = getComparisonPredicate().getColumn();
    Object aggregateBeanValue = null;

    // Only aggregate functions are accepted. The aggregate is computed over the whole collection
    // as it arrives, so its value depends on which beans earlier predicates have already removed.
    if(column instanceof SQLFunctionColumn) {
      
      SQLFunctionColumn sqlColumn = (SQLFunctionColumn) column;
      
      if( !sqlColumn.getFunction().isAggregate()) {
        throw new IllegalArgumentException("Non aggregate functions not support in comparison predicat");
      }

      List values = new ArrayList();
      for(Iterator iterator = evaluatorResult.iterator();iterator.hasNext();) {
        Bean bean = (Bean) iterator.next();
        Object beanValue = getBeanValue(bean, column.getProperty());
        values.add(beanValue);
      }
      aggregateBeanValue = ((AggregateFunction) sqlColumn.getFunction()).getAggregateValue(values);
    }
    
    for (Iterator iterator = evaluatorResult.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      Object predicateValue = getComparisonPredicate().getValue();
      
      // A property-info value is replaced by this bean's own value of that property before the
      // type checks below.
      if(predicateValue instanceof IEntityPropInfoInternal) {
        predicateValue = getBeanValue(bean, (IEntityPropertyInfo) predicateValue);
      }
      
      boolean foundMatch = false;
      
      // for aggregate functions - the value returned is not dependent on the current bean
      Object beanValue = aggregateBeanValue != null ? aggregateBeanValue :getBeanValue(bean, column.getProperty()); 
      
      if(predicateValue instanceof DBColumnData) {
        //Perform a nested query to obtain result
        IEntityPropertyInfo childProp = ((DBColumnData) predicateValue).getProperty();
        
        // If the bean's type cannot hold the property's owner type, the column belongs to another
        // entity. The bean is then kept when any bean of that type compares true. Otherwise the
        // property is read from the bean itself.
        if(!bean.getIntrinsicType().isAssignableFrom(childProp.getOwnersType())) {
          foundMatch = false;
          
          //Need to iterate over all entities on child type try and find a match (gross and expensive!)
          for (Iterator iter = source.getAllBeansByType(childProp.getOwnersType()).iterator(); iter.hasNext();) {
            Bean childBean = (Bean) iter.next();
            Object childBeanValue = getBeanValue(childBean, childProp);

            // A pair with a null on either side is skipped and never counts as a match.
            if(!(beanValue == null || childBeanValue == null)) {
              
              if(!ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, childBeanValue)) {
                //no match
              }
              else {
                foundMatch = true;
                break;
              }
            }
          }
        }
        else {
          foundMatch = ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, getBeanValue(bean, childProp));
        }
      }
      else {
        // test against the value of the predicate not another bean
        foundMatch = ObjectValueComparator.compareValues(getComparisonPredicate().getRelop(), beanValue, predicateValue);
      }
      
      // Removal goes through the iterator, so the collection can shrink mid-loop without
      // ConcurrentModificationException.
      if(!foundMatch) {
        iterator.remove();
      }
    }
  }
  
  public boolean canFilterPredicate(TableObjectImpl to) {
    return getComparisonPredicate().getColumn().getExposedTableName().equals(to._baseTableAlias.getAliasName());
  }
  
  private ComparisonPredicate getComparisonPredicate() {
    return (ComparisonPredicate) getPredicate();
  }
}
