/*
 * Loads entity and typelist code-generation definitions from each module's metadata directory
 * once, when init builds the service and registers it with EntityGenDependencies. The constructor
 * walks module names in configuration order and parses each matching file with one shared parser.
 * Definitions that generate code are filed into a per-module XMLData. Queries then read those
 * stores, either per module for entities and typelists or across all modules for a single entity.
 */
package com.elnovio.tools.entitygen;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.tools.entitygen.schema.AspectDef;
import com.elnovio.tools.entitygen.schema.CodeUnitDef;
import com.elnovio.tools.entitygen.schema.EntityDef;
import com.elnovio.tools.entitygen.schema.EntityDefBase;
import com.elnovio.tools.entitygen.schema.EntityGenXMLNodeFactory;
import com.elnovio.tools.entitygen.schema.ITypelistCodegenInfo;
import com.elnovio.tools.entitygen.schema.SubtypeTypelistCodegenInfo;
import com.elnovio.tools.entitygen.schema.TypelistCodegenInfo;
import com.elnovio.util.FileUtil;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class EntityGenMDService {
  /**
   * Matches names that end in a dot followed by three letters from the given sets. For example
   * "Foo.eti" matches and "Foo.xml" does not.
   */
  private static final Pattern METADATA_FILE_EXTENSION_PATTERN = Pattern.compile("\\.[et][it][ix]$");
  
  private final PLXMLParser<PLXMLNode> _parser = new PLXMLParser<PLXMLNode>(new EntityGenXMLNodeFactory());
  /**
   * Insertion order follows the configured module order, and getEntity searches in that order.
   */
  private final LinkedHashMap<String, XMLData> _dataByModule = new LinkedHashMap<String, EntityGenMDService.XMLData>();
  
  public static void init(MultiDirectory metadataDir) {
    EntityGenDependencies.setMDService(new EntityGenMDService(metadataDir));
  }
  
  /**
   * Field initializers run before this body, so the shared parser and the map already exist when
   * parsing starts.
   */
  private EntityGenMDService(MultiDirectory metadataDir) {
    for (String module : ConfigFileAccess.INSTANCE.get().getAllModuleNames()) {
      File moduleRoot = metadataDir.getFileForModule(module);
      /* modules without a metadata directory are skipped */
      if (moduleRoot != null) {
        _dataByModule.put(module, parseDefs(moduleRoot));
      }
    }
  }
  
  /**
   * The module must have an entry. For an unknown module, or one with no metadata directory, get
   * returns null and this call throws NullPointerException; getEntities behaves the same way.
   */
  public Iterable<? extends ITypelistCodegenInfo> getTypelists(String module) {
    return _dataByModule.get(module).getTypelists();
  }
  
  public Iterable<? extends EntityDefBase> getEntities(String module) {
    return _dataByModule.get(module).getEntities();
  }
  
  /**
   * Returns the first EntityDef with that name in module order. Other EntityDefBase kinds are
   * passed over, and null means none matched.
   */
  public EntityDef getEntity(String entityName) {
    for (XMLData moduleData : _dataByModule.values()) {
      EntityDefBase entity = moduleData.getEntity(entityName);
      if (entity instanceof EntityDef) {
        return (EntityDef) entity;
      }
    }
    return null;
  }
  
  private XMLData parseDefs(File metadataDir)
  {
    XMLData moduleData = new XMLData();

    // Only the directory's direct entries are listed. listFiles returns null when the path is not
    // a readable directory, which leaves the module with an empty XMLData.
    final File[] files = metadataDir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname) && METADATA_FILE_EXTENSION_PATTERN.matcher(pathname.getName()).find();
      }
    });

    if (files != null) {
      for (File file : files) {
        // Every parsed root is cast to CodeUnitDef. Definitions with code generation turned off
        // are dropped. Any kind other than entity or typelist stops the whole load with
        // IllegalStateException.
        CodeUnitDef codegenInfo = (CodeUnitDef)parse(file);
        if (codegenInfo.isGenerateCode()) {
          if (codegenInfo instanceof EntityDefBase) {
            EntityDefBase entityDef = (EntityDefBase)codegenInfo;
            moduleData.addEntity(entityDef);
          } else if (codegenInfo instanceof TypelistCodegenInfo) {
            TypelistCodegenInfo typelistDef = (TypelistCodegenInfo)codegenInfo;
            moduleData.addTypelist(typelistDef);
          } else {
            throw new IllegalStateException("Unknown object type: " + codegenInfo.getClass().getName());
          }
        }
      }
    }
        
    return moduleData;
  }
  
  private PLXMLNode parse(File file) {
    return _parser.parseFile(file);
  }
  
  /**
   * Per-module store that keeps entities by name, typelists in arrival order, and each entity's
   * aspects grouped under its name.
   */
  private static class XMLData {
    private final HashMap<String, EntityDefBase> _entities = new HashMap<String, EntityDefBase>();
    private final ArrayList<ITypelistCodegenInfo> _typelists = new ArrayList<ITypelistCodegenInfo>();
    private final ArrayListMultimap<String, AspectDef> _aspects = ArrayListMultimap.create();
    
    XMLData() {
    }
    
    Iterable<? extends ITypelistCodegenInfo> getTypelists() {
      return _typelists;
    }
    
    /**
     * Returns a concatenated view that lists entities first and then all aspects, reading the
     * underlying maps as they stand at iteration time.
     */
    Iterable<? extends EntityDefBase> getEntities() {
      return Iterables.concat(_entities.values(), _aspects.values());
    }
    
    EntityDefBase getEntity(String entityName) {
      return _entities.get(entityName);
    }
    
    Iterable<? extends AspectDef> getEntityAspects(String entityName) {
      return _aspects.get(entityName);
    }
    
    /**
     * A later definition with the same name replaces the earlier one in the map, but its aspects
     * are appended after those already stored. For an EntityDef, MetadataLoader must return a
     * non-null entity for that name. If the entity is a subtype root, a typelist record for its
     * subtypes joins the module's typelists.
     */
    void addEntity(EntityDefBase def) {
      String entityName = def.getName();
      _entities.put(entityName, def);
      for (AspectDef aspectDef : def.getAspects()) {
        _aspects.put(entityName, aspectDef);
      }

      if (def instanceof EntityDef) {
        EntityNodeBase entity = MetadataLoader.getInstance().getEntity(entityName);
        if(entity.isSubtypeRoot()) {
          TypelistNode subtypeTypelist = MetadataLoader.getInstance().getTypelist(entity.getEntityName());
          _typelists.add(new SubtypeTypelistCodegenInfo(subtypeTypelist));
        }
      }
    }
    
    void addTypelist(TypelistCodegenInfo def) {
      _typelists.add(def);
    }
  }
}
