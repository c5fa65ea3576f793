/*
 * Holds the primary beans of a mock query result plus extra duplicate entries, and defers
 * removals. removePrimaryBean only queues a bean, and nothing leaves either list until removeBeans
 * runs.
 */
package com.elnovio.testharness.mock.filter;

import com.elnovio.commons.entity.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class QueryBeanEvaluatorResult {
  private Collection<Bean> _primaryBeans = new ArrayList<Bean>();
  private Collection<Bean> _duplicatePrimaries = new ArrayList<Bean>();
  private Collection<Bean> _beansToRemove = new ArrayList<Bean>();

  public void addPrimaryBean(Bean bean) {
      _primaryBeans.add(bean);
  }

  public Collection<Bean> getPrimaryBeans() {
      return _primaryBeans;
  }

  public void addPrimaryBeans(Collection<Bean> beans) {
      _primaryBeans.addAll(beans);
  }

  /**
   * Replaces the list outright, so later adds and removals act on the caller's collection.
   */
  public void setPrimaryBeans(Collection<Bean> primaryBeans) {
      _primaryBeans = primaryBeans;
  }

  public void addDuplicatePrimaryBean(Bean bean) {
      _duplicatePrimaries.add(bean);
  }

  public void removePrimaryBean(Bean bean) {
    _beansToRemove.add(bean);
  }

  public void removeBeans() {
    for (Iterator<Bean> removeIt = _beansToRemove.iterator(); removeIt.hasNext();) {
      Bean bean = removeIt.next();
      // Collection.remove drops only one equal occurrence from the primaries, while the loop below
      // drops every equal duplicate.
      _primaryBeans.remove(bean);
      for (Iterator<Bean> iterator = _duplicatePrimaries.iterator(); iterator.hasNext();) {
        Bean dupBean = iterator.next();
        if(dupBean.equals(bean)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Builds a new list with the primaries first and the duplicates after, so changing the returned
   * list leaves this object unchanged.
   */
  public Collection<Bean> getPrimaryBeansAndAdditional() {
      ArrayList<Bean> arrayList = new ArrayList<Bean>(_primaryBeans);
      arrayList.addAll(_duplicatePrimaries);
      return arrayList;
  }

}
