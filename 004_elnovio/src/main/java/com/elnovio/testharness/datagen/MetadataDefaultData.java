/*
 * Finds the default root group, the default security zone and the roles among the beans of the
 * system default data files instead of querying the database. Every getter first calls
 * importDefaultDataFiles, which reads the files into a cached bundle only once. On the first
 * getter call after construction or clear, it copies that bundle, scans the copy for the default
 * group, the default zone and every role, and commits the copy. Getters return null when no bean
 * matched.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.BundlePublicIdFinder;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.server.DefaultDataFile;
import com.elnovio.util.Assert;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads default data from the system default data files.
 */
class MetadataDefaultData extends DefaultData {

  private Map _rolesByName = new HashMap();
  private SecurityZone _defaultZone = null;
  private GroupBase _defaultRootGroup = null;
  private boolean _defaultDataImported = false;
  
  public GroupBase getDefaultRootGroup() {
    importDefaultDataFiles();
    return _defaultRootGroup;
  }
  
  public SecurityZone getDefaultSecurityZone() {
    importDefaultDataFiles();
    return _defaultZone;
  }
  
  public Role getRoleByName(String name) {
    importDefaultDataFiles();
    return (Role)_rolesByName.get(name);
  }
  
  /**
   * The file cache is kept, so the next getter call scans a new copy without reading the files
   * again.
   */
  public void clear() {
    _rolesByName = new HashMap();
    _defaultZone = null;
    _defaultRootGroup = null;
    _defaultDataImported = false;
  }
  
  // Cache the bundle of default data files so this code can be run repeatedly -- each time with the same data.
  private EntityBundleImpl _defaultDataBundleCache = null;
  private void importDefaultDataFiles() {
    if (_defaultDataImported){
      return;
    }

    if(_defaultDataBundleCache == null) {
      _defaultDataBundleCache = new EntityBundleImpl();

      // The finder searches the beans queued for insertion in the cache bundle, so references in
      // one file can match beans imported from earlier files.
      PublicIdFinder finder =
        new BundlePublicIdFinder(_defaultDataBundleCache) {
          protected Collection getBeansFromBundle() {
            return getBundle().getBeansToBeInsertedInOrder();
          }
        };
  
      // The system tables file is imported first, so its beans are already in the bundle when the
      // remaining files are imported.
      importDataFile( PLDependencies.getDefaultDataFactory().getSystemTablesFile(), finder );
      DefaultDataFile[] defaultDataFiles = PLDependencies.getDefaultDataFactory().getSystemFilesExcludingSystemTables();
  
      for( int i = 0; i < defaultDataFiles.length; i++ ) {
        DefaultDataFile defaultDataFile = defaultDataFiles[i];
        importDataFile( defaultDataFile, finder );
      }
  
    }
    
    _defaultDataImported = true;

    // Scanning a copy leaves the cache bundle untouched, so the same beans can be copied again
    // after clear.
    EntityBundle bundleCopy = new EntityBundleImpl();
    bundleCopy.copy( _defaultDataBundleCache );

    for( Iterator iterator = bundleCopy.getBeansToBeInsertedInOrder().iterator(); iterator.hasNext(); ) {
      KeyableBean bean =  (KeyableBean)iterator.next();
      if( bean instanceof GroupBase ) {
        GroupBase group = (GroupBase)bean;
        if( group.getName().equals(DefaultData.DEFAULT_ROOT_GROUP_NAME) ) {
          _defaultRootGroup = group;
        }
      } else if( bean instanceof SecurityZone ) {
        SecurityZone zone = (SecurityZone)bean;
        if( zone.getName().equals(DefaultData.DEFAULT_SECURITY_ZONE_NAME) ) {
          _defaultZone = zone;
        }
      } else if( bean instanceof Role ) {
        Role role = (Role)bean;
        // Roles are keyed by name; if two roles share a name, the one inserted later replaces the
        // earlier one.
        _rolesByName.put( role.getName(), role );
      }
    }

    bundleCopy.commit();
  }
  
  private void importDataFile( DefaultDataFile defaultDataFile, PublicIdFinder finder ) {
    try {
      DefaultDataFile.ImportResults importResults = defaultDataFile.importFile(_defaultDataBundleCache, finder);
      // Import errors and IOException are both reported through Assert.check, with the file
      // included in the message.
      if (importResults.hasErrors()) {
        Assert.check("Unable to load: " + defaultDataFile );
      }
    } catch (IOException e){
      Assert.check("Unable to load: " + defaultDataFile );
    }
  }
}
