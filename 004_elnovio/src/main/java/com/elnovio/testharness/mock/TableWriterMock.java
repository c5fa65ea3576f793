/*
 * Implements the table writer against the in-memory EntitySourceMock instead of a database, so
 * each method that touches storage fetches the entity source from DatabaseDependencies and casts
 * it, which fails unless the mock is installed. Writes go through loadBean, addBean, updateBean
 * and removeBean on the mock. Updates load the stored copy, register it in a fresh
 * EntityBundleImpl, copy the chosen field values onto it and store it back. Query-based update and
 * delete run the query's processor to get the affected beans. Two update variants are not
 * implemented and throw NotImplementedException.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryProcessorUtil;
import com.elnovio.pl.system.database.entitywriter.TableWriter;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.exception.DBException;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.ObjectUtils;

public class TableWriterMock implements TableWriter {

  @Override
  public int updateWithVersion(KeyableBean bean, Integer version, boolean ignoreVersionConflicts) {
    // Only versioned beans with conflict checking on are compared, and the stored copy's version
    // must equal the expected one. For example, a stored version 3 with version 2 returns 0 rows,
    // as a lost optimistic-lock update would, and nothing is written.
    if (!ignoreVersionConflicts && bean instanceof Versionable) {
      // Need to check versions
      EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
      KeyableBean keyableBean = mock.loadBean(bean.getId());
      if (!ObjectUtils.equals(((Versionable) keyableBean).getBeanVersion(), version)) {
        return 0;
      }
    }
    // Delegates to update(KeyableBean), which always reports one row.
    return update(bean);
  }

  @Override
  public void updateMultipleColumnsForBeans(Map beansToProcess) {
    EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
    // One bundle is shared by all entries in the map.
    EntityBundle bundle = new EntityBundleImpl();

    for (Iterator iterator = beansToProcess.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();
      KeyableBean bean = (KeyableBean) entry.getKey();
      // Each key is the bean holding the new values, and its value is the collection of properties
      // to copy; other fields of the stored copy keep their stored values.
      Collection columns = (Collection) entry.getValue();

      KeyableBean keyableBean = mock.loadBean(bean.getId());
      // The instance returned by add is the one registered in the bundle, so field values are set
      // on it rather than on the loaded object.
      keyableBean = (KeyableBean) bundle.add(keyableBean);

      for (Iterator colIter = columns.iterator(); colIter.hasNext();) {
        IEntityPropertyInfo info = (IEntityPropertyInfo) colIter.next();
        keyableBean.setFieldValue(info, bean.getFieldValue(info));
      }

      mock.updateBean(keyableBean);
    }


  }

  @Override
  public void insert(Collection beans) {
    // Beans are stored one at a time, so a failure on a later bean leaves the earlier ones in the
    // mock.
    for (Iterator iterator = beans.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      if (bean instanceof KeyableBean) {
        KeyableBean kBean = (KeyableBean) bean;
        EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
        KeyableBean keyableBean = mock.loadBean(kBean.getId());
        // A duplicate id is rejected with DBException, as a primary-key clash would be.
        if (keyableBean != null) {
          throw new DBException("bean " + keyableBean + " already in mock DB");
        }
        EntityBundle bundle = new EntityBundleImpl();
        kBean = (KeyableBean) bundle.add(kBean);
        mock.addBean(kBean);

      } else {
        throw new IllegalArgumentException("Mock only supports inserting keyable beans");
      }
    }
  }

  @Override
  public void insert(Map values, IEntityType type) {
    // An empty map inserts nothing.
    if (!values.isEmpty()) {
      EntityBundle bundle = new EntityBundleImpl();
      Bean bean = bundle.newBeanInstance(type);
      EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();

      boolean foundColumn = false;

      for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        IEntityPropertyInfo property = (IEntityPropertyInfo) entry.getKey();
        DBColumnMetadata column = DBColumnMetadata.getColumn(property);
        if (column.getTable() == column.getTable()) {
          bean.setFieldValue(property, entry.getValue());
          foundColumn = true;
        }
      }

      if (foundColumn) {
        mock.updateBean(bean);
      }
    }
  }

  @Override
  public int update(KeyableBean bean) {

    // updates to the bean in memory automatically take effect in the bundle so for the mock,
    // update the corresponding bean from the "DB"
    EntityBundle bundle = new EntityBundleImpl();
    EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
    KeyableBean keyableBean = mock.loadBean(bean.getId());
    keyableBean = (KeyableBean) bundle.add(keyableBean);

    // Only changed fields, owned arrays included, are copied, and of those only properties for
    // which isColumnInDMFile holds; unchanged fields of the stored copy stay as stored.
    for (Iterator iterator = bean.getChangedFieldsIncludingOwnedArrays().iterator();
        iterator.hasNext();) {
      IEntityPropInfoInternal info = (IEntityPropInfoInternal) iterator.next();
      if (info.isColumnInDMFile()) {
        keyableBean.setFieldValue(info, bean.getFieldValue(info));
      }
    }

    mock.updateBean(keyableBean);

    // Always reports one updated row.
    return 1;
  }

  @Override
  public int update(Map values, Query q, boolean falseToNotUpdateBeanVersion) {
    throw new NotImplementedException();
  }

  @Override
  public int update(Map values, Query q) {
    // updates to the bean in memory automatically take effect in the bundle so for the mock,
    // update the corresponding beans from the "DB"
    EntityBundle bundle = new EntityBundleImpl();
    EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
    // The query's processor is run to get the beans to change; each is registered in the shared
    // bundle and given every value in the map.
    List resultsAsList = QueryProcessorUtil.getResultsAsList((IQueryResult) q.getProcessor());
    int numBeans = 0;

    for (Iterator iterator = resultsAsList.iterator(); iterator.hasNext();) {
      KeyableBean bean = (KeyableBean) iterator.next();
      bean = (KeyableBean) bundle.add(bean);

      boolean foundColumn = false;

      for (Iterator iter = values.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        IEntityPropertyInfo property = (IEntityPropertyInfo) entry.getKey();
        DBColumnMetadata column = DBColumnMetadata.getColumn(property);
        if (column.getTable() == column.getTable()) {
          bean.setFieldValue(property, entry.getValue());
          foundColumn = true;
        }
      }

      // With an empty values map no bean is written or counted, so the result is 0.
      if (foundColumn) {
        mock.updateBean(bean);
        ++numBeans;
      }
    }

    // Returns the number of beans written; for example, 3 query results with a non-empty map give
    // 3.
    return numBeans;
  }

  @Override
  public int update(Map<IEntityPropertyInfo, Object> values, Query q, int chunkSize) {
    throw new NotImplementedException();
  }

  @Override
  public int delete(Query restriction) {
    IQueryBeanResult processor = (IQueryBeanResult) restriction.getProcessor();
    List resultsAsList = QueryProcessorUtil.getResultsAsList(processor);
    for (Iterator iterator = resultsAsList.iterator(); iterator.hasNext();) {
      Bean bean = (Bean) iterator.next();
      // Every result must be keyable; a non-keyable one throws after the earlier results have
      // already been removed.
      if (bean instanceof KeyableBean) {
        KeyableBean kBean = (KeyableBean) bean;
        EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
        mock.removeBean(kBean);
      } else {
        throw new IllegalArgumentException("Mock only supports deleting keyable beans");
      }
    }

    // The count is the size of the query result, which matches the beans removed when no exception
    // is thrown.
    return resultsAsList.size();
  }

  @Override
  public void deleteAll(IEntityType type) {
    EntitySourceMock mock = (EntitySourceMock) DatabaseDependencies.getEntitySource();
    // Removes every bean the mock returns for the given type.
    Collection beansByType = mock.getAllBeansByType(type);
    for (Iterator i = beansByType.iterator(); i.hasNext();) {
      KeyableBean bean = (KeyableBean) i.next();
      mock.removeBean(bean);
    }
  }
}
