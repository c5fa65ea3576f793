/*
 * Looks up the default root group, the default security zone and roles by name through database
 * queries, and caches only their keys. Each getter first resolves the key with a query on the
 * entity's name column and asserts exactly one match. It then loads a bean for that key through
 * loadBean on every call. The key caches are static, so all instances share them until clear
 * resets them.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.util.Assert;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.IteratorUtils;

/**
 * Loads default data from a database
 */
class DatabaseDefaultData extends DefaultData {
  
  /**
   * Maps a role name to its Key; an entry is added only after its query returned exactly one key.
   */
  private static Map _rolesIdByName = new HashMap();  
  private static Key _defaultZoneId = null;
  private static Key _defaultRootGroupId = null;

  /**
   * @see com.elnovio.testharness.datagen.DefaultData#getDefaultRootGroup()
   */
  public GroupBase getDefaultRootGroup() {
    loadDefaultRootGroupId();
    return (GroupBase)loadBean( _defaultRootGroupId );
  }

  /**
   * @see com.elnovio.testharness.datagen.DefaultData#getDefaultSecurityZone()
   */
  public SecurityZone getDefaultSecurityZone() {
    loadDefaultSecurityZoneId();
    return (SecurityZone)loadBean( _defaultZoneId );
  }

  /**
   * @see com.elnovio.testharness.datagen.DefaultData#getRoleByName(java.lang.String)
   */  
  public Role getRoleByName(String name) {
    // Queries only the first time a name is asked for; later calls reuse the cached key but still
    // load the bean again.
    loadRoleIdByName(name);
    Key roleId = (Key)_rolesIdByName.get(name);
    return (Role)loadBean( roleId );
  }
  
  /**
   * @see com.elnovio.testharness.datagen.DefaultData#clear()
   */
  public void clear() {
    // A new map replaces the old one instead of being emptied, and the next lookups query the
    // database again.
    _rolesIdByName = new HashMap();
    _defaultZoneId = null;
    _defaultRootGroupId = null;
  }
  
  boolean inTx() {
    return ServerDependencies.getTransactionManager().isSessionOpen();
  }
  
  boolean inClient() {
    return false;
  }
  
  /**
   * With an open session the bean comes from that session's bundle; otherwise loadBeanInServer
   * runs the load inside its own transaction.
   */
  KeyableBean loadBean(Key id) {
    KeyableBean bean=null;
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
   * Builds a query on beanClass restricted to colName equal to value, and collects only the
   * matching keys, not beans, into a KeyList of that type.
   */
  KeyList loadIdsByColumn( IEntityType beanClass, IEntityPropertyInfo colName, String value ) {
    Query query = new QueryImpl( beanClass );
    query.getPrimaryTableObject().getRestriction().compareEquals( colName,value,true );
    IQueryBeanResult queryProcessor = (IQueryBeanResult)query.getProcessor();
    return new KeyList( beanClass, IteratorUtils.toList( queryProcessor.keyIterator() ));
  }

  private void loadDefaultSecurityZoneId() {
    if ( _defaultZoneId == null ) {
      KeyList keyList = loadIdsByColumn( SecurityZone.TYPE.get(), SecurityZone.NAME_PROP.get(), "Default Security Zone" );
      // Assert.check receives null when the count is acceptable and a message otherwise, so these
      // two checks demand exactly one match before key 0 is taken.
      Assert.check( keyList.size() > 0 ? null : "No default security zone exists!" );
      Assert.check( keyList.size() == 1 ? null : "More than one default security zone exists!" );
      _defaultZoneId = keyList.getKey(0);
    }
  }
  
  private void loadDefaultRootGroupId() {
    if ( _defaultRootGroupId == null ) {      
      KeyList keyList = loadIdsByColumn( GroupBase.TYPE.get(), GroupBase.NAME_PROP.get(), "Default Root Group");
      Assert.check( keyList.size() > 0 ? null : "No default root group exists! Your might have imported sample data which override it" );
      Assert.check( keyList.size() == 1 ? null : "More than one default root group exists!" );
      _defaultRootGroupId = keyList.getKey(0);
    }
  }

  private void loadRoleIdByName(String name) {
    if ( _rolesIdByName.get(name) == null ) {
      KeyList keyList = loadIdsByColumn( Role.TYPE.get(), Role.NAME_PROP.get(), name );
      Assert.check( keyList.size() > 0 ? null : "No role with name '" + name + "' exists!" );
      Assert.check( keyList.size() == 1 ? null : "More than one role with name '" + name + "' exists!" );
      _rolesIdByName.put( name, keyList.getKey(0) );
    }
  }

  private KeyableBean loadBeanInServer(Key id) {
    KeyableBean bean = null;
    if(inTx()) {
      bean = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean(id);    
    }else {          
      // A one-element array lets the anonymous transaction hand its result back, because it cannot
      // assign a local variable of this method.
      final KeyableBean[] loadedBean = new KeyableBean[1];
      try {
        ServerDependencies.getTransactionManager().execute( new ActiveUserTransaction() {
          public void run() throws Exception {    
            loadedBean[0] = ServerDependencies.getTransactionManager().getSession().getBundle().loadBean(id);
          }
        } );
      }catch(TransactionException e) {
        // TransactionException is checked, so it is wrapped in a RuntimeException to keep it out
        // of this method's signature.
        throw new RuntimeException(e);
      }
      bean = loadedBean[0];
    }
    return bean;
  }
  
  private KeyableBean loadBeanInClient(Key id) {
    // Wraps the single key in a KeyList of its type and returns the first bean that the entity
    // source loads for it.
    KeyList keyList = new KeyList(id.getType() );
    keyList.add(id);
    List beans = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(keyList);
    return (KeyableBean) beans.get(0);
  }
}
