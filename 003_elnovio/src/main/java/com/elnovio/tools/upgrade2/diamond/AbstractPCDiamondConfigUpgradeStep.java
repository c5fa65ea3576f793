/*
 * Provides shared helpers for config upgrade steps: XML parsing and node creation, a per-module
 * cache of an entity's merged field set, and walks over the standard folders of a module's config
 * tree. Subclasses pass a module root directory to the each*File methods. These resolve a fixed
 * path under it, do nothing when the directory is absent, and hand each matching file to a
 * callback. The get*File methods build the same paths for one file by code and do not check that
 * the file exists. Field lookups go through MetadataInfo and are kept in a map that lives as long
 * as the step instance.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelClassRegistry;
import com.elnovio.tools.upgrade2.MetadataAwareConfigUpgraderStep;
import com.elnovio.tools.upgrade2.metadata.EntityInfo;
import com.elnovio.tools.upgrade2.metadata.FieldInfo;
import com.elnovio.tools.upgrade2.metadata.MetadataInfo;

import gw.pl.file.DirectoryTreeVisitor;
import gw.pl.util.ExceptionUtil;
import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import net.sf.cotta.FileVisitor;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

/**
 * Abstract parent class for an upgrade step which simply defines
 * some map utility functions and convenience methods.
 */
public abstract class AbstractPCDiamondConfigUpgradeStep extends MetadataAwareConfigUpgraderStep {

  /**
   * Paths are relative to a module root and are resolved by the getters below; the product model
   * path is shared by the product model, lookup and per-folder walks.
   */
  private static final TPath DISPLAYNAMES_PATH = TPath.parse("config/displaynames");
  private static final TPath LOCALE_PATH = TPath.parse("config/locale");
  private static final TPath GOSU_PATH = TPath.parse("gsrc");
  private static final TPath PRODUCT_MODEL_PATH = TPath.parse("config/resources/productmodel");
  private static final TPath SYSTABLES_PATH = TPath.parse("config/resources/systables");

  /**
   * Merged field maps, keyed first by module root directory and then by entity name.
   * getEntityFields fills it lazily, and nothing in this class ever clears it.
   */
  private Map<TDirectory, Map<String, Map<String, FieldInfo>>> _entityFieldsByModule = new HashMap<>();

  /**
   * Parses a whole file into a node tree with the basic node factory, passing the file name to the
   * parser as the document name. An IOException goes to ExceptionUtil.throwUnchecked, and null is
   * returned only if that call returns normally.
   */
  public static PLXMLNode parseXml(TFile file) {
    try {
      PLXMLParser<PLXMLNode> parser = new PLXMLParser<>(BasicXMLNodeFactory.INSTANCE);
      return parser.parseInputStream(file.inputStream(), file.name(), true, null);
    }
    catch (IOException e) {
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  /**
   * Builds a detached element with no namespace from a plain local name.
   */
  public static PLXMLNode createXmlNode(String elementName) {
    return BasicXMLNodeFactory.INSTANCE.createNode(new QName(elementName), null, null);
  }

  /**
   * Gets all the fields for an entity, including fields declared on the entity itself, as well
   * as fields on all super entities, and even fields on any delegated entities.
   *
   * @param module module root
   * @param entityName entity name
   * @return Map of field name to FieldInfo object.
   */
  protected Map<String, FieldInfo> getEntityFields(TDirectory module, String entityName) {
    // The module's inner map is created on first use, so later lookups of entities in the same
    // module share it.
    Map<String, Map<String, FieldInfo>> entityFieldsMap = _entityFieldsByModule.get(module);
    if (entityFieldsMap == null) {
      entityFieldsMap = new HashMap<>();
      _entityFieldsByModule.put(module, entityFieldsMap);
    }

    // A cache hit returns the same map instance each time, so a caller that modifies the result
    // changes what later calls see. A miss resolves the entity through the step's MetadataInfo and
    // stores the merged result.
    Map<String, FieldInfo> entityFields = entityFieldsMap.get(entityName);
    if (entityFields == null) {
      EntityInfo ei = getMetadataInfo().getEntityInfo(module, entityName);
      entityFields = getAllFields(module, getMetadataInfo(), ei);
      entityFieldsMap.put(entityName, entityFields);
    }

    return entityFields;
  }

  /**
   * Walks from the given entity up through each super entity until getSuperEntityName returns
   * null. At each level it adds that level's declared fields, then the declared fields of every
   * delegate reachable from that level. Because put replaces an earlier value, the last writer
   * wins: if entity A declares field x and its super entity B also declares x, the result maps x
   * to B's FieldInfo. Delegates contribute only their own declared fields, not those of their
   * super entities.
   */
  private Map<String, FieldInfo> getAllFields(TDirectory moduleRoot, MetadataInfo mi, EntityInfo ei) {
    Map<String, FieldInfo> fields = new HashMap<>();
    EntityInfo entityInfo = ei;
    do {
      for (String fieldName : entityInfo.getDeclaredFieldNames()) {
        fields.put(fieldName, entityInfo.getDeclaredField(fieldName));
      }
      final Set<String> delegates = getAllDelegates(moduleRoot, mi, entityInfo);
      for (String delegate : delegates) {
        EntityInfo delegateInfo = mi.getEntityInfo(moduleRoot, delegate);
        for (String fieldName : delegateInfo.getDeclaredFieldNames()) {
          fields.put(fieldName, delegateInfo.getDeclaredField(fieldName));
        }
      }
      final String superEntityName = entityInfo.getSuperEntityName();
      entityInfo = superEntityName != null ? mi.getEntityInfo(moduleRoot, superEntityName) : null;
    } while (entityInfo != null);

    return fields;
  }

  /**
   * Returns the transitive closure of the delegates the entity declares, without duplicates and in
   * no defined order.
   */
  private Set<String> getAllDelegates(TDirectory moduleRoot, MetadataInfo mi, EntityInfo ei) {
    Set<String> delegates = new HashSet<>();
    addAllDelegates(moduleRoot, mi, ei, delegates);
    return delegates;
  }

  /**
   * Depth-first, and a delegate is added to the shared set before its own delegates are visited,
   * which stops the recursion on cycles. Example: if A delegates to B and B delegates back to A,
   * starting from A adds B, visits B, adds A, visits A, finds B already present and stops with {B,
   * A}.
   */
  private void addAllDelegates(TDirectory moduleRoot, MetadataInfo mi, EntityInfo ei, Set<String> results) {
    for (String delegate : ei.getDeclaredDelegates()) {
      // avoid possible infinite delegate loop
      if (!results.contains(delegate)) {
        results.add(delegate);
        final EntityInfo delegateInfo = mi.getEntityInfo(moduleRoot, delegate);
        addAllDelegates(moduleRoot, mi, delegateInfo, results);
      }
    }
  }

  /**
   * Callback for eachProductModelClass, called once for each registered product model class.
   */
  protected interface ProductModelClassVisitor {
    void visit(Class<? extends ProductModelObjectBase> pmClass);
  }

  /**
   * Iterates over ProductModelClassRegistry.instance().getAllClasses(), so the registry must be
   * usable when the step runs; unlike the file walks, this does not depend on any module
   * directory.
   */
  protected void eachProductModelClass(final ProductModelClassVisitor visitor) {
    final ProductModelClassRegistry classRegistry = ProductModelClassRegistry.instance();
    for (Class<? extends ProductModelObjectBase> pmClass : classRegistry.getAllClasses()) {
      visitor.visit(pmClass);
    }
  }

  protected TDirectory getDisplayNamesRoot(TDirectory module) {
    return module.dir(DISPLAYNAMES_PATH);
  }

  protected TDirectory getLocaleRoot(TDirectory module) {
    return module.dir(LOCALE_PATH);
  }

  protected TDirectory getGosuRoot(TDirectory module) {
    return module.dir(GOSU_PATH);
  }

  protected TDirectory getProductModelRoot(TDirectory module) {
    return module.dir(PRODUCT_MODEL_PATH);
  }

  protected TDirectory getSystemTablesRoot(TDirectory module) {
    return module.dir(SYSTABLES_PATH);
  }

  /**
   * Splits the XML under the product model folder into two kinds: Foo.xml is a product model file,
   * Foo-lookups.xml is only a lookup file, and files that do not end in .xml are neither. The
   * match is case-sensitive, so Foo.XML is neither.
   */
  protected boolean isProductModelFile(TFile file) {
    return file.name().endsWith(".xml") && !file.name().endsWith("-lookups.xml");
  }

  protected boolean isLookupFile(TFile file) {
    return file.name().endsWith("-lookups.xml");
  }

  /**
   * Any file ending in .xml qualifies here; lookup files are not excluded.
   */
  protected boolean isSystemTableFile(TFile file) {
    return file.name().endsWith(".xml");
  }

  /**
   * Unlike the other walks, this one passes both directories and files to a cotta FileVisitor with
   * no name filtering, so the visitor must handle both. A missing displaynames folder means
   * nothing is visited and no error is raised.
   */
  protected void eachDisplayNamesFile(TDirectory module, final FileVisitor visitor) {
    final TDirectory displayNamesDir = getDisplayNamesRoot(module);
    if (displayNamesDir.exists()) {
      try {
        displayNamesDir.visit(new DirectoryTreeVisitor() {
          @Override
          protected void run(TDirectory dir) throws TIoException {
            visitor.visit(dir);
          }

          @Override
          protected void run(TFile file) throws TIoException {
            visitor.visit(file);
          }
        });
      }
      catch (TIoException e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  protected interface ProductModelFileVisitor {
    void visit(TFile productModelFile);
  }

  /**
   * Walks the product model tree with a DirectoryTreeVisitor and passes on only files that
   * isProductModelFile accepts; directories are not reported to the callback.
   */
  protected void eachProductModelFile(TDirectory module, final ProductModelFileVisitor visitor) {
    final TDirectory prodModDir = getProductModelRoot(module);
    if (prodModDir.exists()) {
      try {
        prodModDir.visit(new DirectoryTreeVisitor() {
          @Override
          protected void run(TFile file) throws TIoException {
            if (isProductModelFile(file)) {
              visitor.visit(file);
            }
          }
        });
      }
      catch (TIoException e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  /**
   * Same walk as eachProductModelFile but keeps only -lookups.xml files, so each XML file under
   * the root reaches exactly one of the two walks.
   */
  protected void eachLookupFile(TDirectory module, final ProductModelFileVisitor visitor) {
    final TDirectory prodModDir = getProductModelRoot(module);
    if (prodModDir.exists()) {
      try {
        prodModDir.visit(new DirectoryTreeVisitor() {
          @Override
          protected void run(TFile file) throws TIoException {
            if (isLookupFile(file)) {
              visitor.visit(file);
            }
          }
        });
      }
      catch (TIoException e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  /**
   * Walks the systables folder instead and passes on every .xml file found there.
   */
  protected void eachSystemTableFile(TDirectory module, final ProductModelFileVisitor visitor) {
    final TDirectory sysTablesDir = getSystemTablesRoot(module);
    if (sysTablesDir.exists()) {
      try {
        sysTablesDir.visit(new DirectoryTreeVisitor() {
          @Override
          protected void run(TFile file) throws TIoException {
            if (isSystemTableFile(file)) {
              visitor.visit(file);
            }
          }
        });
      }
      catch (TIoException e) {
        ExceptionUtil.throwUnchecked(e);
      }
    }
  }

  /**
   * These wrappers differ only in the folder name under the product model root, and each uses
   * DirectoryFileVisitor on that folder alone.
   */
  protected void eachAuditScheduleFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "auditschedules", visitor);
  }

  protected void eachClausePatternFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "coveragepatterns", visitor);
  }

  protected void eachOfferingFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "offerings", visitor);
  }

  protected void eachPolicyLineFormPatternFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "formpatterns", visitor);
  }

  protected void eachPolicyLinePatternFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "policylinepatterns", visitor);
  }

  protected void eachProductFormPatternFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "productformpatterns", visitor);
  }

  protected void eachProductFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "products", visitor);
  }

  protected void eachQuestionSetFile(TDirectory module, final ProductModelFileVisitor visitor) {
    eachProductModelFileInDirectory(module, "questionsets", visitor);
  }

  /**
   * The product model root and the named subfolder must both exist, or the call does nothing.
   * isProductModelFile skips lookup files in the subfolder, and I/O errors during the walk go to
   * ExceptionUtil.throwUnchecked.
   */
  private void eachProductModelFileInDirectory(TDirectory module, String relativeDirPath, final ProductModelFileVisitor visitor) {
    final TDirectory prodModDir = getProductModelRoot(module);
    if (prodModDir.exists()) {
      TDirectory subDir = prodModDir.dir(relativeDirPath);
      if (subDir.exists()) {
        try {
          subDir.visit(new DirectoryFileVisitor() {
            @Override
            public void run(TFile file) throws TIoException {
              if (isProductModelFile(file)) {
                visitor.visit(file);
              }
            }
          });
        }
        catch (TIoException e) {
          ExceptionUtil.throwUnchecked(e);
        }
      }
    }
  }

  /**
   * DirectoryTreeVisitor variant whose directory filter rejects every directory and whose
   * directory callback is empty, so subclasses supply only the file callback.
   */
  private static abstract class DirectoryFileVisitor extends DirectoryTreeVisitor {
    public DirectoryFileVisitor() {
      super(new TDirectoryFilter() {
        @Override
        public boolean accept(TDirectory directory) {
          // do not recurse
          return false;
        }
      });
    }

    @Override
    protected void run(TDirectory directory) throws TIoException {
    }

    @Override
    protected abstract void run(TFile file) throws TIoException;
  }

  /**
   * Each getter maps a code to the file name that the matching each*File walk would report. For
   * example, getProductFile(module, "PA") resolves to
   * config/resources/productmodel/products/PA.xml.
   */
  protected TFile getAuditScheduleFile(TDirectory module, String code) {
    return getProductModelFile(module, "auditschedules", code);
  }

  protected TFile getClausePatternFile(TDirectory module, String code) {
    return getProductModelFile(module, "coveragepatterns", code);
  }

  protected TFile getOfferingFile(TDirectory module, String code) {
    return getProductModelFile(module, "offerings", code);
  }

  protected TFile getPolicyLineFormPatternFile(TDirectory module, String policyLineCode) {
    return getProductModelFile(module, "formpatterns", policyLineCode);
  }

  protected TFile getPolicyLinePatternFile(TDirectory module, String code) {
    return getProductModelFile(module, "policylinepatterns", code);
  }

  protected TFile getProductFile(TDirectory module, String code) {
    return getProductModelFile(module, "products", code);
  }

  protected TFile getQuestionSetFile(TDirectory module, String code) {
    return getProductModelFile(module, "questionsets", code);
  }

  /**
   * Only builds the path, so the file may not exist; the code is used as given, with .xml
   * appended.
   */
  private TFile getProductModelFile(TDirectory module, String relativeDirPath, String code) {
    return getProductModelRoot(module).dir(relativeDirPath).file(code + ".xml");
  }

  /**
   * The name is used as given, so it must include its extension.
   */
  protected TFile getSystemTableFile(TDirectory module, String fileName) {
    return getSystemTablesRoot(module).file(fileName);
  }

  /**
   * Maps a dotted class name to its source path under gsrc: a.b.MyRules becomes
   * gsrc/a/b/MyRules.gs.
   */
  protected TFile getGosuFile(TDirectory module, String fullyQualifiedClassName) {
    final String relativePath = fullyQualifiedClassName.replace('.', '/') + ".gs";
    return getGosuRoot(module).file(relativePath);
  }

}
