/*
 * Answers core finder lookups from the EntitySourceMock registered in DatabaseDependencies, after
 * init has set an instance as the PLDependencies core finder. Lookups by public ID, lookups by key
 * and the all-instances query drop retired beans through filterRetired, but baseFindPublicIdKeys
 * does not. The registered entity source must be an EntitySourceMock, or the cast in
 * getEntitySourceMock fails.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.query.CoreFinder;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EntitySourceMockCoreFinder implements CoreFinder {

    private EntitySourceMockCoreFinder() {
    }

    /**
     * The constructor is private, so init is the only way to get an instance; each call creates
     * and registers a new one.
     */
    public static EntitySourceMockCoreFinder init() {
        EntitySourceMockCoreFinder finder = new EntitySourceMockCoreFinder();
        PLDependencies.setCoreFinder(finder);
        return finder;
    }

    public IQueryBeanResult baseGetAllInstances(IEntityType type) {
        // Reads the live type set, which also holds beans of subtypes, and wraps the non-retired
        // ones in a ListQueryProcessor.
        Collection unfilteredBeans = getEntitySourceMock().getAllBeansByType(type);
        // filter out retired beans
        ArrayList filteredBeans = new ArrayList();
        for (Iterator iterator = unfilteredBeans.iterator(); iterator.hasNext();) {
            KeyableBean bean = (KeyableBean) iterator.next();
            bean = filterRetired(bean);
            if (bean != null) {
                filteredBeans.add(bean);
            }
        }
        return (IQueryBeanResult) new ListQueryProcessor(filteredBeans, type);
    }

    public KeyableBean baseFindByPublicId(IEntityType type, String publicId) {
        KeyableBean bean = getEntitySourceMock().loadBean(type, publicId);
        return filterRetired(bean);
    }

  public KeyableBean baseFindByPublicIdByPassingCache(IEntityType type, String publicId) {
    // There is no separate cache here, so this is the same lookup as baseFindByPublicId.
    return baseFindByPublicId(type, publicId);
  }

  @SuppressWarnings("unchecked")
  public List baseFindPublicIdKeys(IEntityType clazz, String[] publicIds) {
    // Adds a PublicIdKey for each public ID that resolves. Unknown IDs are left out, so the result
    // can be shorter than the input, and retired beans are included.
    List beans = new ArrayList();
    for (int i = 0; i < publicIds.length; i++) {
      String publicId = publicIds[i];
      KeyableBean bean = getEntitySourceMock().loadBean(clazz, publicId);
      if(bean != null) {
        beans.add(new PublicIdFinder.PublicIdKey(publicId, bean.getId()));
      }
    }
    return beans;
  }

  public KeyableBean baseFindById(Key id, IEntityPropertyInfo column) {
        // The column argument is ignored; the lookup is by key alone.
        KeyableBean bean = getEntitySourceMock().loadBean(id);
        return filterRetired(bean);
    }

    private KeyableBean filterRetired(KeyableBean bean) {
        if (bean != null) {
            if (bean instanceof EditableRetireable) {
                Boolean retired = ((EditableRetireable) bean).isRetired();
                // A null retired value counts as not retired, since only Boolean.TRUE drops the
                // bean.
                if (Boolean.TRUE.equals(retired)) {
                    bean = null;
                }
            }
        }
        return bean;
    }

    private static EntitySourceMock getEntitySourceMock() {
        return (EntitySourceMock) DatabaseDependencies.getEntitySource();
    }

}
