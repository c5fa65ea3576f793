/*
 * Answers entity questions for a module as seen from it and the modules listed after it. The
 * constructor fixes the module order from the list and creates one ModuleMetadataInfo per module.
 * getEntityInfo hands the modules from the requested root onward to EntityInfo.constructIfExists
 * and caches the outcome per root. getEntityNames reads the entity files of the same modules
 * directly.
 */
package com.elnovio.tools.upgrade2.metadata;

import com.google.common.collect.Ordering;

import gw.pl.util.FileUtil;
import gw.util.CiHashMap;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryListing;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

public class MetadataInfo {
  private final HashMap<TDirectory, CiHashMap<String, EntityInfo>> _entitiesByNameByModule = new HashMap<TDirectory, CiHashMap<String, EntityInfo>>();
  private final TreeMap<TDirectory, ModuleMetadataInfo> _moduleMetadataByModule;
  private final XMLParser<XMLNode> _parser;

  public MetadataInfo(List<TDirectory> modules) {
    // Ordering.explicit sorts modules by list position, so tailMap(root) yields root and the
    // modules listed after it. A root absent from the list cannot be compared, so tailMap throws,
    // and Guava's explicit ordering rejects a list with duplicates.
    _moduleMetadataByModule = new TreeMap<TDirectory, ModuleMetadataInfo>(Ordering.explicit(modules));
    for (TDirectory module : modules) {
      _moduleMetadataByModule.put(module, new ModuleMetadataInfo(module));
    }
    _parser = new XMLParser<XMLNode>(new SimpleXMLNodeFactory());
  }

  public EntityInfo getEntityInfo(TDirectory moduleRoot, String entityName) {
    CiHashMap<String, EntityInfo> entitiesByName = _entitiesByNameByModule.get(moduleRoot);
    if (entitiesByName == null) {
      entitiesByName = new CiHashMap<String, EntityInfo>();
      _entitiesByNameByModule.put(moduleRoot, entitiesByName);
    }

    EntityInfo entityInfo;
    // Uses containsKey rather than a null check because a null result for a missing or deleted
    // entity is cached too and must not trigger another lookup.
    if (entitiesByName.containsKey(entityName)) {
      entityInfo = entitiesByName.get(entityName);
    } else {
      entityInfo = EntityInfo.constructIfExists(entityName, _moduleMetadataByModule.tailMap(moduleRoot).values());
      entitiesByName.put(entityName, entityInfo);
    }

    return entityInfo;
  }

  /**
   * Unions the entity names from .eti files in config/metadata and config/extensions of the root
   * and later modules. It then removes every name declared by a deleteEntity in any of them, so a
   * delete in any of these modules removes the name wherever it is defined.
   */
  public Set<String> getEntityNames(TDirectory moduleRoot) {
    Set<String> names = new HashSet<String>();
    Set<String> removedNames = new HashSet<String>();

    for (ModuleMetadataInfo moduleMetadataInfo : _moduleMetadataByModule.tailMap(moduleRoot).values()) {
      addEntityNames(moduleMetadataInfo.getRoot(), names, removedNames);
    }

    names.removeAll(removedNames);
    return names;
  }

  private void addEntityNames(TDirectory moduleRoot, Set<String> names, Set<String> removedNames) {
    addEntityNamesFromDir(moduleRoot, names, removedNames, ModuleMetadataInfo.METADATA_DIR);
    addEntityNamesFromDir(moduleRoot, names, removedNames, ModuleMetadataInfo.EXTENSIONS_DIR);
  }

  private void addEntityNamesFromDir(TDirectory moduleRoot, Set<String> names, Set<String> removedNames, String dir) {
    TDirectory directory = moduleRoot.dir("config" + File.separator + dir);
    if (directory.exists()) {
      try {
        TDirectoryListing files = directory.list(ENTITY_DEFINITION_FILE_FILTE);
        for (TFile file : files.files()) {
          // Each file is parsed in full just to read its root element; a root of an unknown kind
          // makes getEntityName throw.
          XMLNode entity = _parser.parseInputStream(file.inputStream(), file.name());
          if (EntityInfo.DELETE_ENTITY_ELEMENT_NAME.equals(entity.getElementName())) {
            removedNames.add(EntityInfo.getEntityName(entity));
          } else {
            names.add(EntityInfo.getEntityName(entity));
          }
        }
      } catch (IOException x) {
        throw new RuntimeException(x);
      }
    }
  }

  private static final TFileFilter ENTITY_DEFINITION_FILE_FILTE = new TFileFilter() {
    public boolean accept(TFile file) {
      return file.name().endsWith(ModuleMetadataInfo.ENTITY_FILE_EXTENSION);
    }
  };

  private static final FileFilter ENTITY_DEFINITION_FILE_FILTER = new FileFilter() {
    public boolean accept(File pathname) {
      return FileUtil.isFile(pathname) && pathname.getName().endsWith(ModuleMetadataInfo.ENTITY_FILE_EXTENSION);
    }
  };
}
