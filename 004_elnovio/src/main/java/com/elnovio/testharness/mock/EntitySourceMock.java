/*
 * Keeps entity beans in memory in place of a database. updateBean stores an immutable clone of
 * each keyable bean and indexes it in four ways: by key, by type plus public ID, by each outgoing
 * link value, and under its type and every supertype. Non-keyable beans go only to a list and the
 * type index. Readers such as loadBean and loadVirtualArray hand back fresh immutable clones,
 * while getAllBeansByType and getAllKeyableBeans expose the stored collections themselves.
 * loadBeans alone goes through a Query run by the QueryHelper registered in PLDependencies rather
 * than these maps, and clear empties every index together with DefaultData.
 */
package com.elnovio.testharness.mock;

import com.google.common.collect.Maps;
import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDatedKey;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.Index;
import com.elnovio.pl.system.database.metadata.IndexColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exim.PublicIdCacheKey;
import com.elnovio.testharness.datagen.DefaultData;
import com.elnovio.util.ArgCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

@SuppressWarnings("unchecked")
public class EntitySourceMock implements EntitySource {

    /**
     * Key to the stored immutable clone; one entry per key, so a later update with the same key
     * replaces it.
     */
    private Map _beansById        = Collections.synchronizedMap(new HashMap());
    /**
     * PublicIdCacheKey built from intrinsic type and public ID, mapped to the same clone held in
     * _beansById.
     */
    private Map _beansByPublicId  = Collections.synchronizedMap(new HashMap());
    /**
     * FieldPointer of a referenced key and the link field that holds it, mapped to the clone of
     * the bean holding that link; filled by updateBean and purged by removeBean.
     */
    private Map _beansByFKFieldPtr = Collections.synchronizedMap(new HashMap());
    /**
     * Non-keyable beans are kept as passed, not cloned, and the list keeps every add, so updating
     * the same bean twice leaves two entries.
     */
    private List _nonKeyableBeans = Collections.synchronizedList(new ArrayList());
    /**
     * Entity type to a synchronized set of beans. A bean appears under its own type and each
     * supertype, which lets getAllBeansByType on a supertype see subtype beans and lets the
     * uniqueness check look under the root type.
     */
    private Map _beansByTypeCache = Collections.synchronizedMap(new HashMap());
    private boolean _enforceUniqueness;
        
    /**
     * Uniqueness checks start off; callers opt in through setEnforceUniqueIndexes(true).
     */
    public EntitySourceMock() {
      setEnforceUniqueIndexes(false);
    }

    /**
     * Returns a fresh immutable copy on each call, or null when the key was never added or has
     * been removed.
     */
    public KeyableBean loadBean(Key id) {
        KeyableBean bean = (KeyableBean) _beansById.get(id);
        return cloneBean(bean);
    }

    /**
     * Looks up by the same type-plus-public-ID key that updateBean builds from the bean's
     * intrinsic type; null if nothing matches.
     */
    public KeyableBean loadBean(IEntityType type, String publicId) {
        PublicIdCacheKey key = getKey(type, publicId);
        KeyableBean bean = (KeyableBean) _beansByPublicId.get(key);
        return cloneBean(bean);
    }
    
    /**
     * Reads through a Query, not the in-memory maps, and includes retired beans; the profiler
     * frame is popped in the finally block even on the early empty return or an exception.
     */
    @Override
    public List loadBeans(Collection ids) {
        ProfilerFrame frame = Profiler.push(ProfilerTag.LOAD_BEANS_TAG);
        try {
        ArgCheck.nonNull(ids, "ids");
        // Empty input returns the shared immutable empty list without running a query.
        if(ids.size() == 0){
            return Collections.EMPTY_LIST;
        }
        IEntityType rootType = null;
        // Narrows all keys to one queryable type. With keys A then subtype B of A, A covers both
        // and stays. With B first and then A, B cannot hold A, so the shared root type is taken
        // instead. Keys whose root types differ raise IllegalArgumentException.
        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
            Key key = (Key) iterator.next();
            if(rootType == null) {
                rootType = key.getType();
            }
            else if(rootType == key.getType() || rootType.isAssignableFrom(key.getType())) {
                // do nothing: rootType already set and will continue to be set
            }
            else {
                // this will fire if there are subtypes here:
                if (key.getRootType() == rootType.getRootType()) {
                    rootType = key.getRootType();
                } else {
                    throw new IllegalArgumentException( "Cannot find common type between types " + rootType + " and " + key.getType() );
                }
            }
        }

        frame.setPropertyValue("BeanName",
            rootType.getRelativeName());

        // Restricts the query to an IN list of the given keys and turns on retired rows so retired
        // beans load too.
        Query q = new QueryImpl(rootType);
        q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(q.getQueryType().getIDProperty(), ids.toArray(new Key[0]));
        q.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);

        List retList = executeQueryAndReturnBeans(q);
        return cloneBeans(retList);
        } finally {
            Profiler.pop(frame);
        }

    }

    /**
     * Overwrites each passed bean's data with a copy of the stored row and returns the beans that
     * no longer count as present: those missing from _beansById and those whose stored copy is
     * retired. Retired beans are still refreshed before being listed. The result is a new list, or
     * the shared immutable empty list when there is nothing to report.
     */
    public Collection refreshBeans(Collection beans) {
        List deletedBeans = null;
        for(Iterator i = beans.iterator(); i.hasNext();) {
            KeyableBean bean = (KeyableBean) i.next();
            KeyableBean cachedBean = (KeyableBean) _beansById.get(bean.getId());
            if(cachedBean == null) {
                if(deletedBeans == null) {
                    deletedBeans = new ArrayList();
                }
                deletedBeans.add(bean);
            }
            else {
                // The stored row is cloned before handing it over so the caller's bean never
                // shares the row held here.
                EntityRow cachedRow = ((BeanProxy) cachedBean).getDataObject();
                ((BeanProxy)bean).refreshDataObject((EntityRow) cachedRow.clone());

                if(cachedBean.getEntityIntrinsicType().isRetireable() && ((EditableRetireableBean)cachedBean).isRetired()) {
                    if(deletedBeans == null) {
                        deletedBeans = new ArrayList();
                    }
                    deletedBeans.add(bean);
                }
            }
        }
        return (deletedBeans != null ? deletedBeans : Collections.EMPTY_LIST);
    }

    /**
     * Scans every stored bean of the array's component type and keeps those whose back-pointing
     * link equals id, dropping retired ones, then clones the result. The work grows with the
     * number of beans of that type, since _beansByFKFieldPtr is not consulted.
     */
    public List loadVirtualArray(Key id, IArrayPropertyInfo arrayName) {
        ILinkPropertyInfo fkBack = arrayName.getAssociatedProperty().asLink();
        Collection beansByType = getAllBeansByType(arrayName.getComponentEntityType());
        List retList = new ArrayList();
        for (Iterator iterator = beansByType.iterator(); iterator.hasNext();) {
            KeyableBean bean = (KeyableBean) iterator.next();
            Key value = (Key)bean.getFieldValue(fkBack);            
            if(id.equals(value)) {
                // retired beans are not returned in virtual arrays
                if(!(bean instanceof EditableRetireable) || !((EditableRetireable)bean).isRetired()) {
                    retList.add(bean);
                }
            }
        }
        return cloneBeans(retList);
    }

    /**
     * This and the other three effective-dated loaders always throw UnsupportedOperationException,
     * so a caller that reaches them fails rather than getting empty results.
     */
    @Override
    public Set<Key> loadEffDatedArrayIds(EffDatedKey key, IArrayPropertyInfo arrayInfo) {
        throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
    }

    @Override
    public Map<EffDatedKey, Set<Key>> loadEffDatedArrayIds(Set<EffDatedKey> parentKeys, IArrayPropertyInfo arrayInfo) {
        throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
    }

    @Override
    public Set<Key> loadEffDatedIds(EffDatedKey key) {
        throw new UnsupportedOperationException("loadEffDatedArrayIds not implemented on EntitySourceMock");
    }

    @Override
    public Map<EffDatedKey, Set<Key>> loadEffDatedIds(Collection<EffDatedKey> keys) {
        throw new UnsupportedOperationException("loadEffDatedIds not implemented on EntitySourceMock");
    }

    @SuppressWarnings("unchecked")
    public Set<Key> loadArrayIds(Key id, IArrayPropertyInfo fieldData) {
        // Uses the same scan as loadVirtualArray, so retired children are left out of the key set.
        List list = loadVirtualArray(id, fieldData);
        return KeyUtil.getIds( list );
    }

    @SuppressWarnings("unchecked")
    public Map<Key, Set<Key>> loadArrayIds(Set<Key> ids, IArrayPropertyInfo arrayInfo) {
        // Calls the single-parent form once per parent, so every requested parent gets an entry,
        // even one with no children.
        Map<Key, Set<Key>> result = Maps.newHashMap();
        for (Key id : ids) {
          result.put(id, loadArrayIds(id, arrayInfo));
        }
        return result;
  }

    /**
     * Add a KeyableBean to the entity source.
     * @param bean  new bean to add
     */
    public void addBean(KeyableBean bean) {
        // Adding and updating share one path, so adding a bean whose key is already stored
        // replaces it.
        updateBean(bean);
    }

    /**
     * Update a Bean in the mock entity source
     * @param bean  the bean to be updated
     */
    public void updateBean(Bean bean) {

        // The check runs before anything is stored, so a DBException leaves every index as it was.
        if (getEnforceUniqueIndexes()) {
            checkForUnqiueness(bean);
        }

        if(!(bean instanceof KeyableBean)) {
            _nonKeyableBeans.add(bean);
            putBeanInTypeCache(bean);
        }
        else {
            KeyableBean keyableBean = (KeyableBean) bean;
            // The stored copy is immutable; later changes to the caller's bean are invisible here
            // until updateBean is called again.
            KeyableBean clonedBean = cloneBean(keyableBean); // proxy the mutable bean and store the proxy for this entity source
            putBeanInTypeCache(clonedBean);
            _beansById.put(clonedBean.getId(), clonedBean);
            PublicIdCacheKey key = getKey(clonedBean.getEntityIntrinsicType(), clonedBean.getPublicID());
            _beansByPublicId.put(key, clonedBean);

            IEntityType beanType = keyableBean.getEntityIntrinsicType();
            // Indexes outgoing links. For every link property from the data model file that is
            // non-virtual or an edge link and holds a key, FieldPointer(that key, field) is mapped
            // to the stored clone. Null links are skipped.
            Iterator iterator = ((IEntityTypeInternal) beanType).getDMFileProperties();
            while (iterator.hasNext()) {
                IEntityPropInfoInternal field = (IEntityPropInfoInternal) iterator.next();

                if(field.isLink()) {
                    if(!field.asLink().isVirtual() || field.asLink().isEdgeLink()) {
                        Key id = (Key)keyableBean.getFieldValue(field);
                        if(id != null) {
                            _beansByFKFieldPtr.put(new FieldPointer(id, field), clonedBean);
                          }
                    }
                }
            }

        }
    }

    /**
     * Compares the bean with every stored bean sharing its root type and throws through
     * ensureIsUnique on the first unique index whose columns all match. A null bean, or a root
     * type with nothing stored yet, passes. The stored bean with the same key is skipped, so an
     * update does not collide with its own earlier copy.
     */
    private void checkForUnqiueness(Bean bean) {

        if (bean == null) return;

        // beans sharing the root type of the given bean
        Set beansOfType = (Set) _beansByTypeCache.get( bean.getEntityIntrinsicType().getRootType() );
        if (beansOfType == null) {
              return;
          }

        // check the beans for uniqueness
        for (Iterator iterator = beansOfType.iterator(); iterator.hasNext();) {
            Bean existingBean = (Bean) iterator.next();
            if ( (bean instanceof KeyableBean ) &&
                 ((KeyableBean)bean).getId().equals( ((KeyableBean)existingBean).getId() ) ) {
                // compare entity to itself (in case of updating existing), skip it
                continue;
            }

            // Walks from the bean's own type up through its supertypes. Only levels assignable
            // from the existing bean's type contribute unique indexes. For example, beans of
            // sibling subtypes B and C under A are checked only against A's unique indexes.
            for( IEntityType type = bean.getEntityIntrinsicType(); type != null; type = (IEntityType) type.getSupertype() ) {
                if (type.isAssignableFrom(existingBean.getEntityIntrinsicType())) {
                    Collection<Index> indexCollection = TableMetadata.getTableMetadata(type).getIndexes();
                    for (Index index : indexCollection) {
                        if (index.isUnique()) {
                            ensureIsUnique(index, type, bean, existingBean);
                        }
                    }
                }
            }
        }
    }


    /**
     * Compares columns in order, and the first differing value clears the bean. ObjectUtils.equals
     * treats two nulls as equal, so null columns count as matching. An index with no columns
     * therefore always counts as violated.
     */
    private void ensureIsUnique(Index indexData, IEntityType type, Bean bean, Bean existingBean) {

        // the unique index is violated when every column matches the existing bean; then a DBException is thrown
        List<IndexColumn> columns = indexData.getColumns();

        boolean notSame = false;

        for (IndexColumn indexColumnData : columns) {
            IEntityPropertyInfo prop = (IEntityPropertyInfo) type.getTypeInfo().getProperty(indexColumnData.getName());

            // a column name ending in "id" may map to the property without that suffix
            if (prop == null && indexColumnData.getName().toLowerCase().endsWith("id")) {
                // For example, a column named AccountID with no property of that name is looked up
                // as Account; the suffix test ignores case.
                prop = (IEntityPropertyInfo) type.getTypeInfo().getProperty(indexColumnData.getName().substring(0,(indexColumnData.getName().length()-2)));
            }
            if (indexColumnData.getName().equalsIgnoreCase("retired")) {   // the retired column is compared through the RetiredValue property
                prop = (IEntityPropertyInfo) type.getTypeInfo().getProperty("RetiredValue");
            }

            if (!ObjectUtils.equals(bean.getFieldValue(prop), existingBean.getFieldValue(prop))) {
                notSame=true;
                break;
            }
        }
        if (!notSame) {
            throw new DBException("Unique index "+indexData.getName()+" violated");
        }
    }

    public boolean getEnforceUniqueIndexes() {
        return _enforceUniqueness;
    }

    /**
     * Affects only later updateBean calls; beans already stored are not re-checked.
     */
    public void setEnforceUniqueIndexes(boolean enforceUniqueness) {
        _enforceUniqueness = enforceUniqueness;
    }

    /**
     * Remove a bean from the mock entity source.  If the bean is an EditableRetireable it is updated
     * instead of removed.
     * @param bean  the KeyableBean to remove
     */
    public void removeBean(KeyableBean bean) {
        // Retireable beans stay stored. The passed bean, with whatever retired flag it carries,
        // replaces the stored copy, and readers that skip retired beans then hide it.
        if(bean instanceof EditableRetireable) {
            updateBean(bean);
        }
        else {
            _beansById.remove(bean.getId());
            PublicIdCacheKey key = getKey(bean.getEntityIntrinsicType(), bean.getPublicID());
            _beansByPublicId.remove(key);
            // Scans every foreign-key entry and drops those whose holding bean has the removed
            // key, because the map is keyed by the referenced key rather than the holder.
            for (Iterator iterator = _beansByFKFieldPtr.values().iterator(); iterator.hasNext();) {
                KeyableBean kBean = (KeyableBean) iterator.next();
                if(kBean.getId().equals(bean.getId())) {
                    iterator.remove();
                }
            }

            removeBeanFromTypeCache(bean);
        }
    }

    /**
     * Clear all cached entities and the default data
     */
    public void clear() {
        // Also clears the shared DefaultData instance, so default data must be set up again after
        // this.
        _beansByTypeCache.clear();
        _beansById.clear();
        _beansByPublicId.clear();
        _beansByFKFieldPtr.clear();
        _nonKeyableBeans.clear();
        DefaultData.instance().clear();
    }

    /**
     * Get all keyable beans that exist in the entity source
     * @return all keyable beans that exist in the entity source.
     */
    public Collection getAllKeyableBeans() {
        // Returns the map's live values view, not a copy, so later adds and removes show through
        // it.
        return _beansById.values();
    }

    /**
     * Get all beans of the requested entity type.
     * @param objectType  the entity type filter for the desired beans
     * @return all beans of the requested entity type
     */
    public Collection getAllBeansByType(IEntityType objectType) {
        // An unknown type gets an empty set registered under it, so the returned set is the live
        // one that later adds fill. It holds the stored instances, not per-call copies.
        Set beans = (Set) _beansByTypeCache.get(objectType);
        if(beans == null) {
            beans = Collections.synchronizedSet(new HashSet());
            _beansByTypeCache.put(objectType, beans);
        }
        return beans;
    }

    private void putBeanInTypeCache(Bean bean) {
        // Registers the bean under its intrinsic type and each supertype up to the top of the
        // chain.
        for( IEntityType type = bean.getEntityIntrinsicType(); type != null; type = (IEntityType) type.getSupertype() ) {
            Set beansByTypeCache = (Set) _beansByTypeCache.get(type);
            if(beansByTypeCache == null) {
                beansByTypeCache = Collections.synchronizedSet(new HashSet());
                _beansByTypeCache.put(type, beansByTypeCache);
            }
            // Removing first lets this instance replace an equal one already in the set, since
            // HashSet.add keeps the existing element when an equal one is present.
            beansByTypeCache.remove(bean);
            beansByTypeCache.add(bean);
        }
    }

    private void removeBeanFromTypeCache(Bean bean) {
        // Mirrors putBeanInTypeCache; types with no set are skipped rather than created.
        for( IEntityType type = bean.getEntityIntrinsicType(); type != null; type = (IEntityType) type.getSupertype() ) {
            Set beansByTypeCache = (Set) _beansByTypeCache.get(type);
            if(beansByTypeCache != null) {
              beansByTypeCache.remove(bean);
          }
        }
    }

    private List cloneBeans(List beanList) {
        List cloneBeans = new ArrayList();
        for(Iterator i = beanList.iterator(); i.hasNext();) {
            KeyableBean bean = (KeyableBean) i.next();
            cloneBeans.add(cloneBean(bean));
        }
        return cloneBeans;
    }

    /**
     * Copies the bean's row, freezes the copy and wraps it in a read-only proxy. Null passes
     * through, so loaders return null for a missing bean; a non-null bean must be a BeanProxy.
     */
    private KeyableBean cloneBean(KeyableBean bean){
        if(bean == null){
            return null;
        }
        EntityRow row = ((BeanProxy) bean).getDataObject();
        row = (EntityRow) row.clone();
        row.makeImmutable();
        return (KeyableBean) BeanProxy.newBeanInstanceForRead(row);
    }

    /**
     * Fetches with no ordering. A DBException passes through unchanged; any other exception is
     * printed and wrapped in a RuntimeException naming the query type.
     */
    private List executeQueryAndReturnBeans(Query q){
        QueryHelper queryHelper = PLDependencies.getQueryHelper();
        try {
            return queryHelper.fetchBeansDirectly(q, new OrderByColumn[0], 0, -1);
        } catch (DBException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("error trying to execute query of type " + q.getQueryType(), e);
        }
    }

    private static PublicIdCacheKey getKey(IEntityType type, String publicId){
        return new PublicIdCacheKey(type, publicId);
    }


}
