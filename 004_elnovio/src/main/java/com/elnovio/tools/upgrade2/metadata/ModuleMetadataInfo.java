/*
 * Loads one module's entity XML files on demand from its config/metadata and config/extensions
 * directories and caches the parsed nodes by name. Definitions come from .eti files in either
 * directory, internal extensions from .etx files under metadata, and extensions from .etx files
 * under extensions. Each of the three kinds has its own cache.
 */
package com.elnovio.tools.upgrade2.metadata;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;

import java.io.File;

public class ModuleMetadataInfo {
  public final static String ENTITY_FILE_EXTENSION = ".eti";
  public final static String ENTITY_EXTENSION_FILE_EXTENSION = ".etx";

  public final static String METADATA_DIR = "metadata";
  public final static String EXTENSIONS_DIR = "extensions";
  private final CaseInsensitiveHashMap<String, XMLNode> _entities;
  private final CaseInsensitiveHashMap<String, XMLNode> _internalExtensions;
  private final CaseInsensitiveHashMap<String, XMLNode> _extensions;
  private final File _moduleRoot;
  private final XMLParser<XMLNode> _parser;

  public ModuleMetadataInfo(File moduleRoot) {
    _moduleRoot = moduleRoot;
    _entities = new CaseInsensitiveHashMap<String, XMLNode>();
    _internalExtensions = new CaseInsensitiveHashMap<String, XMLNode>();
    _extensions = new CaseInsensitiveHashMap<String, XMLNode>();
    _parser = new XMLParser<XMLNode>((XMLNodeFactory) new SimpleXMLNodeFactory());
  }

  public XMLNode getEntity(String name) {
     // Metadata is tried before extensions, so when both directories hold a definition the one in
     // metadata wins.
     return getObject(name, _entities, ENTITY_FILE_EXTENSION, METADATA_DIR, EXTENSIONS_DIR);
  }

  public XMLNode getInternalExtension(String name) {
    return getObject(name, _internalExtensions, ENTITY_EXTENSION_FILE_EXTENSION, METADATA_DIR);
  }

  public XMLNode getExtension(String name) {
    return getObject(name, _extensions, ENTITY_EXTENSION_FILE_EXTENSION, EXTENSIONS_DIR);
  }

  public File getRoot(){
    return _moduleRoot;
  }

  /**
   * Only nodes that were found are cached, so a name with no file is checked on disk again on
   * every call. The file name is built from name as passed, while the cache is a
   * CaseInsensitiveHashMap.
   */
  private XMLNode getObject(String name, CaseInsensitiveHashMap<String, XMLNode> objectsByName, String fileExtension, String... directories) {
    XMLNode object = objectsByName.get(name);

    if (object == null) {
      for (String directory : directories) {
       File file = new File(_moduleRoot, "config" + File.separator + directory
            + File.separator + name + fileExtension);

        if (file.exists()) {
          object = _parser.parseFile(file);
          objectsByName.put(name, object);
          return object;
        }
      }
    }

    return object;
  }
}
