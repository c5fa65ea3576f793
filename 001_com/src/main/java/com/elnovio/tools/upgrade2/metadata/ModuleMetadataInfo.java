/*
 * Loads the entity XML of one module lazily by name and keeps it in three separate caches. Base
 * definitions are .eti files looked for under config/metadata and then config/extensions, internal
 * extensions are .etx files under config/metadata, and extensions are .etx files under
 * config/extensions. EntityInfo.constructIfExists asks each module in turn for all three kinds.
 * The nodes returned are the cached instances, so later calls for the same name receive the same
 * node.
 */
package com.elnovio.tools.upgrade2.metadata;

import gw.util.CiHashMap;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLParser;

import java.io.File;
import java.io.IOException;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public class ModuleMetadataInfo {
  public static final String ENTITY_FILE_EXTENSION = ".eti";
  public static final String ENTITY_EXTENSION_FILE_EXTENSION = ".etx";
  public static final String METADATA_DIR = "metadata";
  public static final String EXTENSIONS_DIR = "extensions";

  private final CiHashMap<String, XMLNode> _entities;
  private final CiHashMap<String, XMLNode> _internalExtensions;
  private final CiHashMap<String, XMLNode> _extensions;
  private final TDirectory _moduleRoot;
  /**
   * Each module owns its parser, which is used only inside getObject when the cache misses.
   */
  private final XMLParser<XMLNode> _parser;

  public ModuleMetadataInfo(TDirectory moduleRoot) {
    _moduleRoot = moduleRoot;
    _entities = new CiHashMap<String, XMLNode>();
    _internalExtensions = new CiHashMap<String, XMLNode>();
    _extensions = new CiHashMap<String, XMLNode>();
    _parser = new XMLParser<XMLNode>(new SimpleXMLNodeFactory());
  }

  public XMLNode getEntity(String name) {
    // A definition under metadata is found before one under extensions for the same name, since
    // getObject stops at the first existing file.
    return getObject(name, _entities, ENTITY_FILE_EXTENSION, METADATA_DIR, EXTENSIONS_DIR);
  }

  public XMLNode getInternalExtension(String name) {
    return getObject(name, _internalExtensions, ENTITY_EXTENSION_FILE_EXTENSION, METADATA_DIR);
  }

  public XMLNode getExtension(String name) {
    return getObject(name, _extensions, ENTITY_EXTENSION_FILE_EXTENSION, EXTENSIONS_DIR);
  }

  public TDirectory getRoot() {
    return _moduleRoot;
  }

  /**
   * Checks config/<dir>/<name><ext> (where MetadataInfo.getEntityNames reads the names) in each
   * directory in turn and stops at the first file that exists. Only hits are cached, so a missing file is checked again on every call. An
   * IOException is rethrown unchecked.
   */
  private XMLNode getObject(String name, CiHashMap<String, XMLNode> objectsByName, String fileExtension, String... directories) {
    XMLNode object = objectsByName.get(name);
    if (object == null) {
      for (String directory : directories) {
        TFile file = _moduleRoot.file("config" + File.separator + directory + File.separator + name + fileExtension);
        if (file.exists()) {
          try {
            object = _parser.parseInputStream(file.inputStream(), file.name());
          } catch (IOException x) {
            throw new RuntimeException(x);
          }
          objectsByName.put(name, object);
          break;
        }
      }
    }

    return object;
  }
}
