package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.util.Assert;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A utility class for manipulating bundles during testing. */
public class TestBundleUtil {

  /**
   * Sets the bean (and its children) as read into the provided bundle. This method will clear the
   * state of the bean, and then place the bean into the bundle's read bean list.
   */
  public static void setAsRead(Bean bean) {
    BeanProxy proxy = (BeanProxy) bean;
    proxy.commitAllVersionsAndPushNewVersion(); // Clear all field deltas and revert the version we edit into

    // Recurse through the bean's arrays
    List ownedArrays =
        ((IEntityTypeInfo) bean.getEntityIntrinsicType().getTypeInfo())
            .getCachedOwnedArraysInDMFile();
    // Recursion follows owned arrays only; beans reached in any other way keep their deltas.
    for (int i = 0; i < ownedArrays.size(); i++) {
      IArrayPropertyInfo arrayType = (IArrayPropertyInfo) ownedArrays.get(i);
      Bean[] arrayValues = (Bean[]) bean.getFieldValue(arrayType);

      for (int j = 0; j < arrayValues.length; j++) {
        BeanProxy arrayValue = (BeanProxy) arrayValues[j];
        setAsRead(arrayValue);
      }
    }
  }

  /**
   * Will do identically to {@link #setAsRead(Bean)} but will rekey the bean to the provided value,
   * and will also remove the bean from the bundle's toBeInserted list.
   */
  public static void setAsReadWithId(KeyableBean bean, int id) {
    // Zero and negative ids fail this check.
    Assert.check(id > 0 ? null : "Must be a non-temporary id (>0)");
    // The rekey must happen first, because the insert-list removal and the mock entry below use
    // the new id.
    rekey(bean, id);
    setAsRead(bean);
    ((EntityBundleImpl) bean.getBundle()).removeFromToBeInsertedList(bean.getId());
    // ensure that this bean is placed in the mock db
    CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
    // Without common dependencies or a mock entity source, only the bundle state changes.
    if (commonDependencies != null) {
      EntitySource entitySource = commonDependencies.getEntitySource();
      if (entitySource instanceof EntitySourceMock) { // Could be null
        EntitySourceMock mock = (EntitySourceMock) entitySource;
        mock.addBean(bean);
      }
    }
  }

  /**
   * Will do identically to {@link #setAsReadWithId(KeyableBean, int)} but will clear the field
   * changes on this bean.
   */
  public static void setAsReadWithIdAndEvictDeltas(KeyableBean bean, int id) {
    // Runs after setAsReadWithId so the deltas are evicted under the new id.
    setAsReadWithId(bean, id);
    ((EntityBundleImpl) bean.getBundle()).evictFromDeltas(bean.getId());
  }

  /** Rekeys the bean to the provided value. */
  public static void rekey(KeyableBean bean, int newValue) {
    Key oldId = bean.getId();
    EntityBundleImpl bundle = (EntityBundleImpl) bean.getBundle();
    // The type of the old key is kept and only the value changes. For example, a temporary key
    // with value -3 becomes the same type with value 5.
    Key newId = new Key(oldId.getType(), newValue);
    bundle.rekey(new Rekey(oldId, newId).toArray());
  }

  public static KeyableBean addWithId(EntityBundle bundle, IEntityType type, int id) {
    KeyableBean bean = (KeyableBean) bundle.newBeanInstance(type);
    // Zero takes this branch but fails the id check in setAsReadWithId, so callers pass a positive
    // id or a negative one.
    if (id >= 0) {
      if (bean instanceof Versionable) {
        // Persisted beans start at version 0
        ((Versionable) bean).setBeanVersion(StaticInt.get(0));
      }
      setAsReadWithId(bean, id);
    } else {
      // A negative id stays temporary: the bean is marked read but remains in the insert list and
      // is not put into the mock.
      rekey(bean, id);
      TestBundleUtil.setAsRead(bean);
    }
    return bean;
  }

  /**
   * Adds a bean to the bundle with the provided id (must be an actual id and not a negative
   * temporary id) and marks the bean for delete in the provided bundle.
   *
   * @return the bean (registered with the bundle)
   */
  public static KeyableBean addForDelete(EntityBundle bundle, IEntityType beanType, int id) {
    Assert.check(id > 0 ? null : "Must be a non-temporary id (>0)");
    KeyableBean bean = addWithId(bundle, beanType, id);
    // The bean is first a persisted read bean, so remove marks it for deletion rather than
    // dropping a new insert.
    bundle.remove(bean);
    return bean;
  }

  /**
   * Asserts the provided number of beans are in the toBeInserted list.
   *
   * @param n a non-negative number that must be defined.
   */
  public static void assertNumBeansForInsert(int n, EntityBundle bundle) {
    assertNumBeans(n, bundle.getBeansToBeInsertedInOrder().size());
  }

  /**
   * Asserts the provided number of beans are in the toBeUpdated list.
   *
   * @param n a non-negative number that must be defined.
   */
  public static void assertNumBeansForUpdate(int n, EntityBundle bundle) {
    assertNumBeans(n, bundle.getBeansToBeUpdated().size());
  }

  /**
   * Asserts the provided number of beans are in the read bean list.
   *
   * @param n a non-negative number that must be defined.
   */
  public static void assertNumBeansForRead(int n, EntityBundle bundle) {
    assertNumBeans(n, bundle.getReadBeans().size());
  }

  /**
   * Asserts the provided number of beans are in the toBeRemoved list.
   *
   * @param n a non-negative number that must be defined.
   */
  public static void assertNumBeansForRemove(int n, EntityBundle bundle) {
    assertNumBeans(n, bundle.getBeansToBeRemoved().size());
  }

  /** Retrieves all the beans of the provided type and its subtypes within the bundle. */
  public static Set getAllBeansOfTypeInBundle(EntityBundle bundle, IEntityType type) {
    // Beans marked for removal are not collected. The set keeps only one entry for a bean that
    // appears in more than one list.
    Set beans = new HashSet();
    addBeansOfType(beans, bundle.getReadBeans(), type);
    addBeansOfType(beans, bundle.getBeansToBeUpdated(), type);
    addBeansOfType(beans, bundle.getBeansToBeInsertedInOrder(), type);
    return beans;
  }

  /** Assert the provided bean is the only modified bean contained within the bundle. */
  public static void assertModifiedBean(EntityBundle bundle, KeyableBean expected) {
    assertModifiedBeans(bundle, new KeyableBean[] {expected});
  }

  /** Assert the bundle contains the provided beans and only those beans. */
  public static void assertModifiedBeans(EntityBundle bundle, KeyableBean[] expected) {
    Set expectedSet = new HashSet(Arrays.asList(expected));
    // Both sides are compared as sets, so order and repeats do not matter.
    Set actualSet = new HashSet(bundle.getModifiedBeans());
    junit.framework.Assert.assertEquals("Bundle does not contain expected modified beans", expectedSet, actualSet);
  }

  private static void assertNumBeans(int expected, int count) {
    // A negative expected count fails here, before the comparison.
    junit.framework.Assert.assertTrue(expected >= 0);
    junit.framework.Assert.assertTrue("Expected " + expected + " elemns, found: " + count, expected == count);
  }

  private static void addBeansOfType(Set set, List beans, IEntityType type) {
    for (int i = 0, n = beans.size(); i < n; i++) {
      KeyableBean bean = (KeyableBean) beans.get(i);
      if (type.isAssignableFrom(bean.getIntrinsicType())) {
        set.add(bean);
      }
    }
  }
}
