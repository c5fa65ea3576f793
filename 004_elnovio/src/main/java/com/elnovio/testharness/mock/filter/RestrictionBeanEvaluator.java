/*
 * Evaluates a database restriction against an in-memory bean collection, changing that collection
 * in place. The steps run in a fixed order. Retired beans are dropped unless the restriction asks
 * for them, and then each predicate is applied through an evaluator from
 * PredicateBeanEvaluatorFactory. Next, each 'and' sub-restriction narrows the same collection, and
 * last the 'or' sub-restrictions replace it with the union of their matches. Predicates on other
 * tables are returned to the caller rather than applied.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.testharness.mock.EntitySourceMock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RestrictionBeanEvaluator {

  private DBRestriction _restriction;
  private TableObjectImpl _parentTO;
  
  public RestrictionBeanEvaluator(DBRestriction restriction, TableObjectImpl parentTO) {
    _restriction = restriction;
    _parentTO = parentTO;
  }

  /** Filter the collection of beans. Returns predicates that this class couldn't filter */
  public Collection filter(Collection evaluatorResult, EntitySourceMock source) {
    // Collects the predicates whose evaluator reports that canFilterPredicate is false, for the
    // caller to handle.
    Collection predicatesThatCantBeFilters = new ArrayList();

    //First step is to remove all retired beans
    if( !_restriction._findRetiredBeans ) {
      // Only EditableRetireable beans can count as retired here, so beans of any other type stay.
      for(Iterator iterator = evaluatorResult.iterator(); iterator.hasNext(); ) {
        Bean bean = (Bean) iterator.next();
        if(bean instanceof EditableRetireable && ((EditableRetireable) bean).isRetired()) {
          iterator.remove();
        }
      }
    }
    
    //Then deal with predicates
    for( Iterator predicateIterator = _restriction._predicates.iterator(); predicateIterator.hasNext();) {
      Predicate predicate = (Predicate) predicateIterator.next();
      PredicateBeanEvaluator evaluator = PredicateBeanEvaluatorFactory.get(predicate);

      // Each evaluator sees the collection as already narrowed by the predicates before it.
      if( evaluator.canFilterPredicate(_parentTO) ) {
        evaluator.filter(evaluatorResult, source);
      }
      else {
        predicatesThatCantBeFilters.add(predicate);
      }
    }

    //Then deal with 'and' restrictions
    for( Iterator andIterator = _restriction._andRestrictions.iterator(); andIterator.hasNext();) {
      DBRestriction andRestriction = (DBRestriction) andIterator.next();
      RestrictionBeanEvaluator restrictionBeanEvaluator = new RestrictionBeanEvaluator(andRestriction, _parentTO);

      // Each sub-restriction filters the same collection in turn, which gives AND. A predicate it
      // cannot apply raises IllegalArgumentException instead of being returned, by which time
      // earlier steps have already removed beans.
      if( restrictionBeanEvaluator.filter(evaluatorResult,source).size() != 0 ){
        throw new IllegalArgumentException("Cannot filter 'and' restriction predicate that isn't on primary table");
      }
    }

    //Last deal with 'or' restrictions - the result is the union of each sub restriction's matches
    if(_restriction._orRestrictions.size() > 0) {
      Set newValues = new HashSet();
      
      for( Iterator orIterator = _restriction._orRestrictions.iterator(); orIterator.hasNext();) {
        DBRestriction orRestriction = (DBRestriction) orIterator.next();
        RestrictionBeanEvaluator restrictionBeanEvaluator = new RestrictionBeanEvaluator(orRestriction, _parentTO);

        // Each branch filters its own copy, so branches do not narrow one another. For example,
        // with {a,b,c}, if one branch keeps {a} and another keeps {c}, the result is {a,c}.
        Collection valuesToTest = new HashSet(evaluatorResult);
        if( restrictionBeanEvaluator.filter(valuesToTest,source).size() != 0 ){
          throw new IllegalArgumentException("Cannot filter 'or' restriction predicate that isn't on primary table");
        }
        
        newValues.addAll(valuesToTest);
      }
      
      // Clearing and refilling keeps the caller's collection object, but its order now follows the
      // HashSet rather than the input.
      evaluatorResult.clear();
      evaluatorResult.addAll(newValues);
    }

    return predicatesThatCantBeFilters;
  }
}
