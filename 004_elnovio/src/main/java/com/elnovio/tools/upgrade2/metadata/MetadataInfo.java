/*
 * Gives entity metadata as seen from one module of an ordered module list, searching that module
 * and every module after it in the list. Entity lookups go to EntityInfo over the per-module
 * ModuleMetadataInfo objects and are cached per starting module. The list of entity names is
 * instead gathered by parsing every entity file in those modules directly.
 */
package com.elnovio.tools.upgrade2.metadata;

import com.google.common.collect.Ordering;
import com.elnovio.util.FileUtil;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;

public class MetadataInfo {
  /**
   * For each starting module, the EntityInfo found for each name, including null for names that do
   * not exist, so a miss is not looked up again.
   */
  private final HashMap<TDirectory, CaseInsensitiveHashMap<String, EntityInfo>> _entitiesByNameByModule = new HashMap<TDirectory, CaseInsensitiveHashMap<String, EntityInfo>>();
  private final TreeMap<TDirectory, ModuleMetadataInfo> _moduleMetadataByModule;
  private final XMLParser<XMLNode> _parser;

  public MetadataInfo(List<TDirectory> modules) {
    // Ordering.explicit sorts keys by their position in modules, so tailMap(m) yields m and the
    // modules after it in list order. Keys outside the list, or duplicates in it, make Guava's
    // explicit ordering throw.
    _moduleMetadataByModule = new TreeMap<TDirectory, ModuleMetadataInfo>(Ordering.explicit(modules));
    for (TDirectory module : modules) {
      _moduleMetadataByModule.put(module, new ModuleMetadataInfo(module.toJavaFile()));
    }
    _parser = new XMLParser<XMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  }


  public EntityInfo getEntityInfo(TDirectory moduleRoot, String entityName) {
    CaseInsensitiveHashMap<String, EntityInfo> entitiesByName = _entitiesByNameByModule.get(moduleRoot);
    if (entitiesByName == null) {
      entitiesByName = new CaseInsensitiveHashMap<String, EntityInfo>();
      _entitiesByNameByModule.put(moduleRoot, entitiesByName);
    }

    EntityInfo entityInfo;
    // Uses containsKey rather than a null check, because a cached null is a valid answer meaning
    // there is no such entity.
    if (entitiesByName.containsKey(entityName)) {
      entityInfo = entitiesByName.get(entityName);
    } else {
      entityInfo = EntityInfo.constructIfExists(entityName, _moduleMetadataByModule.tailMap(moduleRoot).values());
      entitiesByName.put(entityName, entityInfo);
    }

    return entityInfo;
  }

  public Set<String> getEntityNames(TDirectory moduleRoot) {
    HashSet<String> names = new HashSet<String>();
    HashSet<String> removedNames = new HashSet<String>();
    // Removed names are subtracted only after every module has been read, so a deleteEntity in any
    // searched module removes the name, whichever module defines it.
    for (ModuleMetadataInfo moduleMetadataInfo : _moduleMetadataByModule.tailMap(moduleRoot).values()) {
      addEntityNames(moduleMetadataInfo.getRoot(), names, removedNames);
    }
    names.removeAll(removedNames);
    return names;
  }

  private void addEntityNames(File moduleRoot, Set<String> names, Set<String> removedNames) {
    addEntityNamesFromDir(moduleRoot, names, removedNames, ModuleMetadataInfo.METADATA_DIR);
    addEntityNamesFromDir(moduleRoot, names, removedNames, ModuleMetadataInfo.EXTENSIONS_DIR);
  }

  /**
   * Parses each entity file in config/<dir> and files its name as added or removed, depending on
   * whether its root is deleteEntity; getEntityName throws for any unknown root.
   */
  private void addEntityNamesFromDir(File moduleRoot, Set<String> names, Set<String> removedNames, String dir) {
    File[] files = new File(moduleRoot, "config" + File.separator + dir).listFiles
        (ENTITY_DEFINITION_FILE_FILTER);
    // listFiles returns null when the directory is missing or unreadable, and then this module
    // adds no names.
    if (files == null) {
      return;
    }

    for (File file : files) {
      XMLNode entity = _parser.parseFile(file);
      if (EntityInfo.DELETE_ENTITY_ELEMENT_NAME.equals(entity.getElementName())){
        removedNames.add(EntityInfo.getEntityName(entity));
      } else{
        names.add(EntityInfo.getEntityName(entity));
      }
    }
  }

  private static final FileFilter ENTITY_DEFINITION_FILE_FILTER = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      return FileUtil.isFile(pathname) && pathname.getName().endsWith(ModuleMetadataInfo.ENTITY_FILE_EXTENSION);
    }
  };
}
