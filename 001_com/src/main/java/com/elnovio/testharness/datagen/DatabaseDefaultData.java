/*
 * Looks up the default root group, default security zone and roles by name in the database for the
 * test harness. Each getter first resolves the entity's key and caches it in a static field, using
 * a name query in loadIdsByColumn that must match exactly one row. It then loads the bean with
 * loadBean. loadBean goes through loadBeanInServer, which uses the open session's bundle or runs
 * its own transaction when no session is open. clear() drops the cached keys, so the next call
 * queries again.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.internal.ext.org.apache.commons.collections.IteratorUtils;
import gw.pl.community.entity.Group;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.core.entity.KeyableBean;
import gw.pl.security.entity.Role;
import gw.pl.security.entity.SecurityZone;
import gw.pl.util.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DatabaseDefaultData extends DefaultData {

  /**
   * Role keys cached by role name. The field is static, so every instance shares the cache, and it
   * lasts until clear() replaces the map.
   */
  private static Map _rolesIdByName = new HashMap();

  /**
   * Cached key of the default zone; null means it has not been looked up yet.
   */
  private static Key _defaultZoneId = null;
  private static Key _defaultRootGroupId = null;

  @Override
  public Group getDefaultRootGroup() {
    loadDefaultRootGroupId();
    return (Group) loadBean(_defaultRootGroupId);
  }

  @Override
  public SecurityZone getDefaultSecurityZone() {
    loadDefaultSecurityZoneId();
    return (SecurityZone) loadBean(_defaultZoneId);
  }

  @Override
  public Role getRoleByName(String name) {
    loadRoleIdByName(name);
    Key roleId = (Key) _rolesIdByName.get(name);
    return (Role) loadBean(roleId);
  }

  @Override
  public void clear() {
    _rolesIdByName = new HashMap();
    _defaultRootGroupId = null;
    _defaultZoneId = null;
  }

  boolean inTx() {
    return ServerDependencies.getTransactionManager().isSessionOpen();
  }

  boolean inClient() {
    // client detection is not implemented
    return false;
  }

  /**
   * Both the open-session case and the final fallback use loadBeanInServer. loadBeanInClient is
   * reached only when inClient returns true, and inClient returns false.
   */
  KeyableBean loadBean(Key id) {
    KeyableBean bean = null;

    if (inTx()) {
      bean = loadBeanInServer(id);
    } else if (inClient()) {
      bean = loadBeanInClient(id);
    } else {
      bean = loadBeanInServer(id);
    }

    return bean;
  }

  /**
   * Queries beanClass for rows whose colName equals value and returns only their keys, taken from
   * the result's key iterator, as a KeyList; with no matching rows the list is empty.
   */
  KeyList loadIdsByColumn(IEntityType beanClass, IEntityPropertyInfo colName, String value) {
    Query query = new QueryImpl(beanClass);
    query.getPrimaryTableObject().getRestriction().compareEquals(colName, value, true);
    IQueryBeanResult queryProcessor = query.getProcessor();
    return new KeyList(beanClass, IteratorUtils.toList(queryProcessor.keyIterator()));
  }

  private void loadDefaultSecurityZoneId() {
    if (_defaultZoneId == null) {
      KeyList keyList = loadIdsByColumn(SecurityZone.TYPE.get(),
              SecurityZone.NAME_PROP.get(), DEFAULT_SECURITY_ZONE_NAME);

      // Exactly one matching zone is required: the first check covers zero rows and the second
      // covers duplicates, so getKey(0) reads the only key.
      Assert.check(keyList.size() > 0 ? null : "No default security zone exists!");
      Assert.check(keyList.size() == 1 ? null : "More than one default security zone exists!");

      _defaultZoneId = keyList.getKey(0);
    }

  }

  private void loadDefaultRootGroupId() {
    if (_defaultRootGroupId == null) {
      KeyList keyList = loadIdsByColumn(Group.TYPE.get(), Group.NAME_PROP.get(),
              DEFAULT_ROOT_GROUP_NAME);

      Assert.check(keyList.size() > 0 ? null :
              "No default root group exists! Your might have imported sample data which override it");
      Assert.check(keyList.size() == 1 ? null : "More than one default root group exists!");

      _defaultRootGroupId = keyList.getKey(0);
    }
  }

  private void loadRoleIdByName(String name) {
    // A name that is not cached yet is queried on every call. Once found, its key stays in the
    // map, so a role deleted later goes unnoticed until clear().
    if (_rolesIdByName.get(name) == null) {
      KeyList keyList = loadIdsByColumn(Role.TYPE.get(), Role.NAME_PROP.get(), name);
      Assert.check(keyList.size() > 0 ? null : "No role with name '" + name + "' exists!");
      Assert.check(keyList.size() == 1 ? null : "More than one role with name '" + name + "' exists!");

      _rolesIdByName.put(name, keyList.getKey(0));
    }
  }

  private KeyableBean loadBeanInServer(final Key id) {
    KeyableBean bean = null;

    if (inTx()) {
      // An open session means the bean is loaded into that session's bundle directly, with no new
      // transaction.
      bean = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean(id);
    } else {
      // The anonymous transaction can only write through a final local, so this one-element array
      // carries the loaded bean out of run().
      final KeyableBean f_bean[] = new KeyableBean[1];
      try {
        ServerDependencies.getTransactionManager().execute(new ActiveUserTransaction() {
          @Override
          public void run() throws Exception {
            f_bean[0] = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean(id);
          }
        });
      } catch (TransactionException e) {
        // A failed transaction is reported to the caller rather than returning a null bean.
        throw new RuntimeException(e);
      }
      bean = f_bean[0];
    }

    return bean;
  }

  private KeyableBean loadBeanInClient(Key id) {
    KeyableBean bean;
    // Wraps the single key in a KeyList of the key's type so the entity source's batch load can be
    // used, then takes the first and only result.
    KeyList keyList = new KeyList(id.getType());
    keyList.add(id);
    List beans = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(keyList);
    bean = (KeyableBean) beans.get(0);
    return bean;
  }
}
