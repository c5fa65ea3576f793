/*
 * Builds default data in memory from the default data files rather than reading the database. The
 * first call to any getter imports the system tables file and then the other system files into a
 * cached bundle. It copies that bundle into a fresh one, records the default root group, the
 * default security zone and every role by name, and commits the copy. Later calls return the
 * recorded values until clear() resets them.
 */
package com.elnovio.testharness.datagen;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.CsvToXmlException;
import com.elnovio.pl.system.exim.BundlePublicIdFinder;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.DefaultDataFile;

import gw.pl.community.entity.Group;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.entity.KeyableBean;
import gw.pl.security.entity.Role;
import gw.pl.security.entity.SecurityZone;
import gw.pl.util.Assert;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MetadataDefaultData extends DefaultData {

  private Map _rolesByName = new HashMap();

  private SecurityZone _defaultZone = null;
  private Group _defaultRootGroup = null;

  private boolean _defaultDataImported = false;

  @Override
  public Group getDefaultRootGroup() {
    importDefaultDataFiles();
    return _defaultRootGroup;
  }

  @Override
  public SecurityZone getDefaultSecurityZone() {
    importDefaultDataFiles();
    return _defaultZone;
  }

  @Override
  public Role getRoleByName(String name) {
    importDefaultDataFiles();
    // A role name that is not in the files yields null.
    return (Role) _rolesByName.get(name);
  }

  @Override
  public void clear() {
    _rolesByName = new HashMap();
    _defaultZone = null;
    _defaultRootGroup = null;
    _defaultDataImported = false;
  }

  /**
   * Holds the beans imported from the files. clear() leaves this set, so after a clear the next
   * getter copies and scans it again without importing the files.
   */
  private EntityBundleImpl _defaultDataBundleCache = null;

  private void importDefaultDataFiles() {
    if (_defaultDataImported) {
      return;
    }

    if (_defaultDataBundleCache == null) {
      _defaultDataBundleCache = new EntityBundleImpl();
      // Public IDs are resolved against beans already inserted into the cache bundle, so beans
      // from the system tables file, which is imported first, can be found while the later files
      // load.
      PublicIdFinder finder = new BundlePublicIdFinder(_defaultDataBundleCache) {
        protected Collection getBeansFromBundle() {
          return getBundle().getInsertedBeans();
        }
      };
      importDataFile(PLDependencies.getDefaultDataFactory().getSystemTablesFile(), finder);
      DefaultDataFile[] defaultDataFiles = PLDependencies.getDefaultDataFactory()
          .getSystemFilesExcludingSystemTables();
      for (int i = 0; i < defaultDataFiles.length; i++) {
        DefaultDataFile defaultDataFile = defaultDataFiles[i];
        importDataFile(defaultDataFile, finder);
      }
    }
    _defaultDataImported = true;

    Bundle b = new EntityBundleImpl();
    // The scan and the commit work on a copy, leaving the cache bundle as it was imported for new
    // scans after clear().
    InternalMethods.asBundleInternal(b).copy(_defaultDataBundleCache);

    // iterate through beans and pull out default values
    for (Iterator j = b.getInsertedBeans().iterator(); j.hasNext();) {
      KeyableBean bean = (KeyableBean) j.next();

      if (bean instanceof Group) {
        Group group = (Group) bean;

        if (group.getName().equals(DEFAULT_ROOT_GROUP_NAME)) {
          _defaultRootGroup = group;
        }
      } else if (bean instanceof SecurityZone) {
        SecurityZone zone = (SecurityZone) bean;

        if (zone.getName().equals(DEFAULT_SECURITY_ZONE_NAME)) {
          _defaultZone = zone;
        }
      } else if (bean instanceof Role) {
        Role role = (Role) bean;

        // Every role is kept by name; if two roles share a name, the one seen later replaces the
        // earlier one.
        _rolesByName.put(role.getName(), role);
      }
    }

    b.commit();
  }

  private void importDataFile(DefaultDataFile defaultDataFile, PublicIdFinder finder) {
    try {
      DefaultDataFile.ImportResults importResults =
          defaultDataFile.importFile(null, _defaultDataBundleCache, finder);
      // Import errors, an I/O failure and a failed CSV conversion are each passed to Assert.check
      // with a message that names the file.
      if (importResults.hasErrors()) {
        Assert.check("Unable to load: " + defaultDataFile);
      }
    } catch (IOException e) {
      Assert.check("Unable to load: " + defaultDataFile);
    } catch (CsvToXmlException e) {
      Assert.check("Failed to convert the contents of the CSV file into xml: " + defaultDataFile);
    }
  }
}
