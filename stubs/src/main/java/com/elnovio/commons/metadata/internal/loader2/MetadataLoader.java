// Stands in for the platform's metadata loader: reads the data model of the application from the
// entity and typelist files of its modules, in module path order (see com.elnovio.modules):
//   <module>/config/metadata/entity/*.eti      entities          (.eix: internal extensions)
//   <module>/config/metadata/typelist/*.tti    typelists         (.tix: internal extensions)
//   <module>/config/extensions/entity/*.eti    customer entities (.etx: customer extensions)
//   <module>/config/extensions/typelist/*.tti  customer typelists (.ttx: customer extensions)
// An entity or typelist defined in two modules is taken from the first. Extensions (root extension
// or internalExtension naming the entity in entityName, typelistextension or
// internaltypelistextension naming the typelist in name; else the file's name) add fields,
// typecodes and the like. A root entity with subtypes also gets a typelist of its name with one
// typecode an entity of its hierarchy. Every name the model refers to must resolve, else the load
// fails naming it. The data model is read once per application (ConfigFileAccess.INSTANCE), or from
// the folders MetadataLoaderCodegenUtil gives. Files right in config/metadata or config/extensions
// are read too (the code generators read a module's data model files from that one folder); an
// entity's javaClass attribute names the Java class the generators write for it.
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.commons.metadata.schema.dm2.ComponentNode;
import com.elnovio.commons.metadata.schema.dm2.DelegateNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.NonPersistentEntityNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.modules.ConfigFileAccess;

import gw.fs.IFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class MetadataLoader {
  private static MetadataLoader _instance;
  private static Object _instanceSource;
  private static List<File> _givenMetadataDirs;
  private static List<File> _givenExtensionsDirs;

  private final List<File> _metadataDirs;
  private final List<File> _extensionsDirs;
  private final Map<String, EntityNodeBase> _entities = new LinkedHashMap<>();
  private final Map<String, TypelistNode> _typelists = new LinkedHashMap<>();
  private final List<File> _files = new ArrayList<>();
  private final Map<String, List<File>> _typelistFiles = new LinkedHashMap<>();

  /** Whether there is a data model to read: an application in use, or folders given. */
  public static synchronized boolean isAvailable() {
    return _givenMetadataDirs != null || ConfigFileAccess.INSTANCE.get() != null;
  }

  /** The data model of the application in use, read on first use. */
  public static synchronized MetadataLoader getInstance() {
    Object source = _givenMetadataDirs != null ? _givenMetadataDirs : ConfigFileAccess.INSTANCE.get();
    if (source == null) {
      throw new IllegalStateException("No application: the data model is read from the modules of the application");
    }
    if (_instance == null || _instanceSource != source) {
      _instance = _givenMetadataDirs != null
          ? new MetadataLoader(_givenMetadataDirs, _givenExtensionsDirs)
          : new MetadataLoader(moduleDirs("config/metadata"), moduleDirs("config/extensions"));
      _instanceSource = source;
    }
    return _instance;
  }

  /** Reads the data model from these metadata and extensions folders from now on. */
  static synchronized void setDirs(List<File> metadataDirs, List<File> extensionsDirs) {
    _givenMetadataDirs = metadataDirs;
    _givenExtensionsDirs = extensionsDirs;
    _instance = null;
  }

  private static List<File> moduleDirs(String path) {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    List<File> dirs = new ArrayList<>();
    for (String module : access.getAllModuleNames()) {
      dirs.add(new File(access.getModuleRoot(module), path));
    }
    return dirs;
  }

  public MetadataLoader(List<File> metadataDirs, List<File> extensionsDirs) {
    _metadataDirs = metadataDirs;
    _extensionsDirs = extensionsDirs;
    for (int i = 0; i < metadataDirs.size(); i++) {
      for (File file : list(metadataDirs.get(i), "entity", ".eti")) {
        defineEntity(file, false);
      }
      for (File file : list(extensionsDirs.get(i), "entity", ".eti")) {
        defineEntity(file, true);
      }
      for (File file : list(metadataDirs.get(i), "typelist", ".tti")) {
        defineTypelist(file, false);
      }
      for (File file : list(extensionsDirs.get(i), "typelist", ".tti")) {
        defineTypelist(file, true);
      }
    }
    for (int i = 0; i < metadataDirs.size(); i++) {
      for (File file : list(metadataDirs.get(i), "entity", ".eix")) {
        extendEntity(file, false);
      }
      for (File file : list(extensionsDirs.get(i), "entity", ".etx")) {
        extendEntity(file, true);
      }
      for (File file : list(metadataDirs.get(i), "typelist", ".tix")) {
        extendTypelist(file, false);
      }
      for (File file : list(extensionsDirs.get(i), "typelist", ".ttx")) {
        extendTypelist(file, true);
      }
    }
    addSubtypeTypelists();
    for (EntityNodeBase entity : _entities.values()) {
      entity.verifyReferences();
    }
  }

  /** The files of that suffix in the kind's folder of the folder, then those right in the folder (none for no folder). */
  private static List<File> list(File dir, String kind, String suffix) {
    List<File> all = new ArrayList<>();
    for (File folder : dir == null ? new File[0] : new File[] {new File(dir, kind), dir}) {
      File[] files = folder.listFiles((d, name) -> name.endsWith(suffix) && new File(d, name).isFile());
      if (files != null) {
        Arrays.sort(files);
        all.addAll(Arrays.asList(files));
      }
    }
    return all;
  }

  private void defineEntity(File file, boolean customer) {
    Element root = XmlElements.parse(file);
    EntityNodeBase entity;
    switch (XmlElements.name(root)) {
      case "entity":
        entity = new EntityNode(this, root, customer);
        break;
      case "subtype":
        entity = new SubtypeNode(this, root, customer);
        break;
      case "delegate":
        entity = new DelegateNode(this, root, customer);
        break;
      case "nonPersistentEntity":
        entity = new NonPersistentEntityNode(this, root, customer);
        break;
      case "component":
        entity = new ComponentNode(this, root, customer);
        break;
      default:
        throw new IllegalStateException("Unknown entity element " + XmlElements.name(root) + " in " + file);
    }
    if (entity.getEntityName() == null) {
      throw new IllegalStateException("The entity of " + file + " has no name");
    }
    _files.add(file);
    _entities.putIfAbsent(entity.getEntityName().toLowerCase(), entity);
  }

  private void extendEntity(File file, boolean customer) {
    Element root = XmlElements.parse(file);
    String name = nameOf(root, "entityName", file);
    EntityNodeBase entity = getEntity(name);
    if (entity == null) {
      throw new IllegalStateException("Extension " + file + " extends unknown entity " + name);
    }
    _files.add(file);
    entity.extend(root, customer);
  }

  private void defineTypelist(File file, boolean customer) {
    Element root = XmlElements.parse(file);
    TypelistNode typelist = new TypelistNode(root, customer);
    if (typelist.getName() == null) {
      throw new IllegalStateException("The typelist of " + file + " has no name");
    }
    _files.add(file);
    if (_typelists.putIfAbsent(typelist.getName().toLowerCase(), typelist) == null) {
      _typelistFiles.computeIfAbsent(typelist.getName().toLowerCase(), name -> new ArrayList<>()).add(file);
    }
  }

  private void extendTypelist(File file, boolean customer) {
    Element root = XmlElements.parse(file);
    String name = nameOf(root, "name", file);
    TypelistNode typelist = getTypelist(name);
    if (typelist == null) {
      throw new IllegalStateException("Extension " + file + " extends unknown typelist " + name);
    }
    _files.add(file);
    _typelistFiles.computeIfAbsent(name.toLowerCase(), key -> new ArrayList<>()).add(file);
    typelist.extend(root, customer);
  }

  private static String nameOf(Element root, String attribute, File file) {
    String name = XmlElements.attr(root, attribute);
    return name != null ? name : file.getName().substring(0, file.getName().lastIndexOf('.'));
  }

  private void addSubtypeTypelists() {
    for (EntityNodeBase entity : new ArrayList<>(_entities.values())) {
      if (entity.getSuperEntity() == null && !getSubtypes(entity).isEmpty()
          && !_typelists.containsKey(entity.getEntityName().toLowerCase())) {
        TypelistNode typelist = new TypelistNode(entity.getEntityName(), "Subtypes of " + entity.getEntityName(), true);
        if (entity.isGenerateCode()) {
          // The typekey class stands beside the entity class's package: a.b.entity.Claim gives a.b.typekey.Claim.
          String pkg = entity.getJavaClassName().contains(".") ? entity.getJavaClassName().substring(0, entity.getJavaClassName().lastIndexOf('.')) : "";
          typelist.setJavaClassName((pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf('.') + 1) : "") + "typekey." + entity.getEntityName());
        }
        addSubtypeTypecodes(typelist, entity);
        _typelists.put(entity.getEntityName().toLowerCase(), typelist);
      }
    }
  }

  private void addSubtypeTypecodes(TypelistNode typelist, EntityNodeBase entity) {
    if (!entity.isAbstract()) {
      typelist.addTypecode(new TypecodeNode(typelist, entity.getEntityName(), entity.getEntityName(),
          entity.getDescription(), null, false, false));
    }
    for (EntityNodeBase subtype : getSubtypes(entity)) {
      addSubtypeTypecodes(typelist, subtype);
    }
  }

  /** The entity of that name (any case), or null. */
  public EntityNodeBase getEntity(String name) {
    return name == null ? null : _entities.get(name.toLowerCase());
  }

  /** The names of every entity, delegates included, sorted. */
  public Set<String> getEntityNames() {
    Set<String> names = new TreeSet<>();
    for (EntityNodeBase entity : _entities.values()) {
      names.add(entity.getEntityName());
    }
    return names;
  }

  /** The entities that name this one as their supertype, by name. */
  public List<EntityNodeBase> getSubtypes(EntityNodeBase entity) {
    List<EntityNodeBase> subtypes = new ArrayList<>();
    for (String name : getEntityNames()) {
      EntityNodeBase candidate = getEntity(name);
      if (candidate.getSuperEntity() == entity) {
        subtypes.add(candidate);
      }
    }
    return subtypes;
  }

  /** The typelist of that name (any case), or null. */
  public TypelistNode getTypelist(String name) {
    return name == null ? null : _typelists.get(name.toLowerCase());
  }

  /** The files that define and extend the typelist of that name (any case), in reading order. */
  public IFile[] getTypelistSourceFiles(String name) {
    List<IFile> files = new ArrayList<>();
    for (File file : _typelistFiles.getOrDefault(name.toLowerCase(), Collections.emptyList())) {
      files.add(IResourceUtil.toIFile(file));
    }
    return files.toArray(new IFile[0]);
  }

  /** The names of every typelist, sorted. */
  public Set<String> getTypelistNames() {
    Set<String> names = new TreeSet<>();
    for (TypelistNode typelist : _typelists.values()) {
      names.add(typelist.getName());
    }
    return names;
  }

  /** The files of the data model that were read, in reading order. */
  public List<File> getFiles() {
    return Collections.unmodifiableList(_files);
  }
}
