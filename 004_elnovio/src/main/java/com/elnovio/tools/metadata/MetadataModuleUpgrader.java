/*
 * Converts one module's legacy metadata XML into per-entity and per-typelist files, plus small
 * properties files, under the destination config directory. upgrade runs four phases in a fixed
 * order: data-model and internal typelist files, the extensions file, typelist files, then the
 * metadataproperties XML. Each phase parses files into PLXMLNode trees, and upgradeNodes runs an
 * ordered list of steps, finishing one step over every top-level node whose element name it lists
 * before starting the next; the closing WriteNodeStep writes each node out. Earlier phases fill
 * _baseEntities, _baseTypelists and _internalEntities, which steps of later phases read.
 */
package com.elnovio.tools.metadata;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elnovio.commons.file.FileBlock;
import com.elnovio.commons.io.StreamBlock;
import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import gw.xml.IReadOnlyXMLNode;
import gw.xml.IXMLNode;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodePredicate;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Upgrades metadata files to the new formats.
 */
public class MetadataModuleUpgrader {
  /**
   * Output file suffixes picked by getFileExtension from a node's element name; the file name is
   * the node's entity or typelist name plus one of these suffixes.
   */
  public static final String ENTITY_FILE_EXTENSION = ".eti";
  public static final String ENTITY_EXTENSION_FILE_EXTENSION = ".etx";
  public static final String ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION = ".eix";
  public static final String TYPELIST_FILE_EXTENSION = ".tti";
  public static final String TYPELIST_EXTENSION_FILE_EXTENSION = ".ttx";
  public static final String TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION = ".tix";
  /**
   * Names of the properties files written into the destination metadata and extensions
   * directories.
   */
  public static final String EXTENSIONS_PROPERTIES_FILE = "extensions.properties";
  public static final String METADATA_PROPERTIES_FILE = "metadata.properties";
  public static final String PLATFORM_METADATA_PROPERTIES_FILE = "platform_metadata.properties";

  /**
   * Names of the legacy XML input files looked up in the source config directories.
   */
  private static final String EXTENSIONS_FILE = "extensions.xml";
  private static final String METADATAPROPERTIES_XML_FILE = "metadataproperties.xml";
  private static final String PLATFORM_METADATAPROPERTIES_XML_FILE = "platform_metadataproperties.xml";

  /**
   * Property keys written by upgradeMetadataPropertiesFiles and upgradeExtensions.
   */
  private static final String MAJOR_VERSION_PROPERTY_NAME = "major.version";
  private static final String MINOR_VERSION_PROPERTY_NAME = "minor.version";
  private static final String TABLE_PREFIX_PROPERTY_NAME = "table.prefix";
  private static final String VERSION_PROPERTY_NAME = "version";

  private static final String ADMIN_DATA_DELEGATE_NAME = "AdminData";
  private static final String APPROVABLE_DELEGATE_NAME = "Approvable";
  /**
   * Four characters long; UpgradeBaseStep and UpgradeBaseReferencesStep strip exactly that many
   * characters from the end of a name.
   */
  private static final String BASE_SUFFIX = "Base";
  private static final String DOES_NOT_EXIST = "doesNotExist";
  /**
   * Compared case-insensitively against the last two characters of a name, so "ClaimID", "ClaimId"
   * and "Claimid" all lose their final two characters.
   */
  private static final String FK_COLUMN_SUFFIX = "id";
  private static final String JOINARRAY_ENTITY_TYPE = "joinarray";
  private static final String NEW_LONG_TYPE = "longint";
  private static final String OLD_LONG_TYPE = "long";
  private static final String OVERLAP_TABLE_DELEGATE_NAME = "OverlapTable";
  private static final String VALIDATABLE_DELEGATE_NAME = "Validatable";

  private static final String ARG_ELEMENT_NAME = "arg";
  private static final String ARRAY_ELEMENT_NAME = "array";
  private static final String ARRAY_OVERRIDE_ELEMENT_NAME = "array-override";
  private static final String COLUMN_ELEMENT_NAME = "column";
  private static final String COMPONENT_ELEMENT_NAME = "component";
  private static final String COMPONENTREF_ELEMENT_NAME = "componentref";
  private static final String COMPUTEDCOLUMN_ELEMENT_NAME = "computedcolumn";
  private static final String COMPUTEDTYPEKEY_ELEMENT_NAME = "computedtypekey";
  private static final String DELEGATE_ELEMENT_NAME = "delegate";
  private static final String DELEGATESTO_ELEMENT_NAME = "delegatesto";
  private static final String DESCRIPTION_ELEMENT_NAME = "description";
  private static final String EDGE_FOREIGN_KEY_ELEMENT_NAME = "edgeForeignKey";
  private static final String ENTITY_ELEMENT_NAME = "entity";
  private static final String EXTENSION_ARRAY_ELEMENT_NAME = "extensionarray";
  private static final String EXTENSION_ARRAY_TABLE_ELEMENT_NAME = "extensionarraytable";
  private static final String EXTENSION_ELEMENT_NAME = "extension";
  private static final String FOREIGNKEY_ELEMENT_NAME = "foreignkey";
  private static final String FOREIGNKEY_OVERRIDE_ELEMENT_NAME = "foreignkey-override";
  private static final String FULLDESCRIPTION_ELEMENT_NAME = "fulldescription";
  private static final String IMPLEMENTS_ENTITY_ELEMENT_NAME = "implementsEntity";
  private static final String IMPLEMENTS_INTERFACE_ELEMENT_NAME = "implementsInterface";
  private static final String INTERNAL_EXTENSION_ELEMENT_NAME = "internalExtension";
  private static final String INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME = "internaltypelistextension";
  private static final String NON_PERSISTENT_ENTITY_ELEMENT_NAME = "nonPersistentEntity";
  private static final String ONETOONE_ELEMENT_NAME = "onetoone";
  private static final String ONETOONE_OVERRIDE_ELEMENT_NAME = "onetoone-override";
  private static final String SUBTYPE_ELEMENT_NAME = "subtype";
  private static final String TYPEKEY_ELEMENT_NAME = "typekey";
  private static final String TYPELIST_ELEMENT_NAME = "typelist";
  private static final String TYPELIST_EXTENSION_ELEMENT_NAME = "typelistextension";
  private static final String VALIDATION_TRIGGER_OVERRIDE_ELEMENT_NAME = "validationTriggerOverride";
  private static final String VALIDATION_TRIGGER_OVERRIDES_ELEMENT_NAME = "validationTriggerOverrides";
  private static final String VIEW_ENTITY_COLUMN_ELEMENT_NAME = "viewEntityColumn";
  private static final String VIEW_ENTITY_ELEMENT_NAME = "viewEntity";
  private static final String VIEW_ENTITY_EXTENSION_ELEMENT_NAME = "viewEntityExtension";
  private static final String VIEW_ENTITY_LINK_ELEMENT_NAME = "viewEntityLink";
  private static final String VIEW_ENTITY_NAME_ELEMENT_NAME = "viewEntityName";
  private static final String VIEW_ENTITY_TYPEKEY_ELEMENT_NAME = "viewEntityTypekey";

  private static final String ABSTRACT_ATTRIBUTE_NAME = "abstract";
  private static final String ADMIN_ATTRIBUTE_NAME = "admin";
  private static final String APPROVABLE_ATTRIBUTE_NAME = "approvable";
  private static final String ARRAYENTITY_ATTRIBUTE_NAME = "arrayentity";
  private static final String ARRAYFIELD_ATTRIBUTE_NAME = "arrayfield";
  private static final String BASE_ATTRIBUTE_NAME = "base";
  private static final String BASE_LIST_ATTRIBUTE_NAME = "baseList";
  private static final String COLUMN_NAME_ATTRIBUTE_NAME = "columnName";
  private static final String DESC_ATTRIBUTE_NAME = "desc";
  private static final String EDGE_TABLE_IMPLEMENTS_ATTRIBUTE_NAME = "edgeTableImplements";
  private static final String ENTITY_ATTRIBUTE_NAME = "entity";
  private static final String ENTITY_NAME_ATTRIBUTE_NAME = "entityName";
  private static final String EXPORTABLE_ATTRIBUTE_NAME = "exportable";
  private static final String EXTENSIONARRAYENTITY_ATTRIBUTE_NAME = "extensionarrayentity";
  private static final String EXTENSIONARRAYTABLE_ATTRIBUTE_NAME = "extensionarraytable";
  private static final String FIELD_NAME_ATTRIBUTE_NAME = "fieldName";
  private static final String FINAL_ATTRIBUTE_NAME = "final";
  private static final String FKENTITY_ATTRIBUTE_NAME = "fkentity";
  private static final String GENERATE_CODE_ATTRIBUTE_NAME = "generateCode";
  private static final String IMMUTABLE_ATTRIBUTE_NAME = "immutable";
  private static final String IMPLEMENTS_ATTRIBUTE_NAME = "implements";
  private static final String IMPORTABLE_ATTRIBUTE_NAME = "importable";
  private static final String JAVA_CLASS_ATTRIBUTE_NAME = "javaClass";
  private static final String LINK_FIELD_ATTRIBUTE_NAME = "linkField";
  private static final String LOADABLE_ATTRIBUTE_NAME = "loadable";
  private static final String MAJOR_VERSION_ATTRIBUTE_NAME = "majorVersion";
  private static final String MINOR_VERSION_ATTRIBUTE_NAME = "minorVersion";
  private static final String MODULE_ATTRIBUTE_NAME = "module";
  private static final String NAME_ATTRIBUTE_NAME = "name";
  private static final String PACKAGE_ATTRIBUTE_NAME = "package";
  private static final String PATH_ATTRIBUTE_NAME = "path";
  private static final String PATHS_ATTRIBUTE_NAME = "paths";
  private static final String PLATFORM_ATTRIBUTE_NAME = "platform";
  private static final String PRIMARY_ENTITY_ATTRIBUTE_NAME = "primaryEntity";
  private static final String PRIMARY_PATH_ATTRIBUTE_NAME = "primaryPath";
  private static final String SETTER_SCRIPTABILITY_ATTRIBUTE_NAME = "setterScriptability";
  private static final String SOURCE_TYPE_ATTRIBUTE_NAME = "sourceType";
  private static final String SUPERTYPE_ENTITY_ATTRIBUTE_NAME = "supertypeEntity";
  private static final String SUPPORTS_CASE_INSENSITIVE_SEARCH_ATTRIBUTE_NAME = "supportsCaseInsensitiveSearch";
  private static final String SUPPORTS_LINGUISTIC_SEARCH_ATTRIBUTE_NAME = "supportsLinguisticSearch";
  private static final String TABLE_ATTRIBUTE_NAME = "table";
  private static final String TABLE_PREFIX_ATTRIBUTE_NAME = "tablePrefix";
  private static final String TRIGGERS_VALIDATION_ATTRIBUTE_NAME = "triggersValidation";
  private static final String TYPE_ATTRIBUTE_NAME = "type";
  private static final String VALIDATABLE_ATTRIBUTE_NAME = "validatable";

  /**
   * Element-name groups that getFileExtension maps to .eti, .etx, .eix, .ttx and .tix; typelist
   * elements are matched separately through isTypelist.
   */
  private static final Set<String> ENTITY_DATAMODEL_ELEMENTS =
      Sets.newHashSet(VIEW_ENTITY_ELEMENT_NAME,
                      SUBTYPE_ELEMENT_NAME,
                      NON_PERSISTENT_ENTITY_ELEMENT_NAME,
                      ENTITY_ELEMENT_NAME,
                      DELEGATE_ELEMENT_NAME,
                      COMPONENT_ELEMENT_NAME,
                      EXTENSION_ARRAY_TABLE_ELEMENT_NAME);
  private static final Set<String> ENTITY_EXTENSION_DATAMODEL_ELEMENTS =
      Sets.newHashSet(VIEW_ENTITY_EXTENSION_ELEMENT_NAME,
                      EXTENSION_ELEMENT_NAME);
  private static final Set<String> ENTITY_INTERNAL_EXTENSION_DATAMODEL_ELEMENTS =
      Sets.newHashSet(INTERNAL_EXTENSION_ELEMENT_NAME);
  private static final Set<String> TYPELIST_EXTENSION_DATAMODEL_ELEMENTS =
      Sets.newHashSet(TYPELIST_EXTENSION_ELEMENT_NAME);
  private static final Set<String> TYPELIST_INTERNAL_EXTENSION_DATAMODEL_ELEMENTS =
      Sets.newHashSet(INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME);

  /**
   * Element names that count as fields when findInternalField searches a recorded entity for a
   * field of a given name.
   */
  private static final Set<String> FIELD_ELEMENTS =
      Sets.newHashSet(COLUMN_ELEMENT_NAME,
                      TYPEKEY_ELEMENT_NAME,
                      FOREIGNKEY_ELEMENT_NAME,
                      ARRAY_ELEMENT_NAME,
                      EDGE_FOREIGN_KEY_ELEMENT_NAME,
                      ONETOONE_ELEMENT_NAME,
                      COMPONENTREF_ELEMENT_NAME,
                      VIEW_ENTITY_COLUMN_ELEMENT_NAME,
                      VIEW_ENTITY_LINK_ELEMENT_NAME,
                      VIEW_ENTITY_NAME_ELEMENT_NAME,
                      VIEW_ENTITY_TYPEKEY_ELEMENT_NAME,
                      COMPUTEDCOLUMN_ELEMENT_NAME,
                      COMPUTEDTYPEKEY_ELEMENT_NAME);

  /**
   * Ordered step lists, one per phase; the order matters because later steps match on element
   * names and attributes produced by earlier ones.
   */
  private final List<StepMapping> _dmFileUpgradeSteps;
  private final List<StepMapping> _extensionsFileUpgradeSteps;
  private final List<StepMapping> _tlFileUpgradeSteps;
  private final List<StepMapping> _typelistFileUpgradeSteps;
  /**
   * Module roots; every source and destination path is resolved under their "config" subdirectory.
   */
  private final File _moduleSrc;
  private final File _moduleDst;
  /**
   * The caller's set, stored without copying and mutated in place: UpgradeInternalTypelistStep and
   * RecordSubtypeRootsStep add names to it, and both typelist steps consult it to decide base
   * versus extension.
   */
  private final Set<String> _baseTypelists;
  /**
   * The caller's set, mutated in place: UpgradeBaseStep adds each renamed "...Base" entity name,
   * and UpgradeBaseReferencesStep strips the suffix from any attribute value found in it.
   */
  private final Set<String> _baseEntities;
  /**
   * Maps an entity name to every data-model node recorded under it, for example an entity and its
   * internal extension; filled in the data-model phase and read when extension validation
   * overrides are resolved.
   */
  private final Multimap<String, PLXMLNode> _internalEntities;

  /**
   * _moduleDst must be assigned before the step lists are built, because the WriteNodeStep
   * instances compute their output directories from it at construction time.
   */
  public MetadataModuleUpgrader(File moduleSrc, File moduleDst, Set<String> baseTypelists, Set<String> baseEntities) {
    _moduleSrc = moduleSrc;
    _moduleDst = moduleDst;
    _baseTypelists = baseTypelists;
    _baseEntities = baseEntities;
    _internalEntities = ArrayListMultimap.create();
    _dmFileUpgradeSteps = buildDMFileUpgradeSteps();
    _extensionsFileUpgradeSteps = buildExtensionsFileUpgradeSteps();
    _tlFileUpgradeSteps = buildTLFileUpgradeSteps();
    _typelistFileUpgradeSteps = buildTypelistFileUpgradeSteps();
  }

  /**
   * External typelist files: decide base versus extension from names already recorded, then write
   * each node as .tti or .ttx into the extensions directory.
   */
  private List<StepMapping> buildTypelistFileUpgradeSteps() {
    List<StepMapping> map = new ArrayList<StepMapping>();

    addUpgradeStep(map, new UpgradeExternalTypelistStep(), TYPELIST_ELEMENT_NAME);

    addUpgradeStep(map, new WriteNodeStep(getExtensionsConfigDestDir()), TYPELIST_ELEMENT_NAME, TYPELIST_EXTENSION_ELEMENT_NAME);

    return map;
  }

  /**
   * Internal typelist files: classify base versus extension first, so the javaClass step sees the
   * renamed element and adds "Constants" only to extensions.
   */
  private List<StepMapping> buildTLFileUpgradeSteps() {
    List<StepMapping> map = new ArrayList<StepMapping>();

    addUpgradeStep(map, new UpgradeInternalTypelistStep(), TYPELIST_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeTypelistJavaClassStep(), TYPELIST_ELEMENT_NAME, INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new WriteNodeStep(getMetadataConfigDestDir()), TYPELIST_ELEMENT_NAME, INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME);
    return map;
  }

  /**
   * Steps for children of extensions.xml; the implements split, arg removal, rename and AdminData
   * fix must run in that order because each looks for elements the previous one produced.
   */
  private List<StepMapping> buildExtensionsFileUpgradeSteps() {
    List<StepMapping> map = new ArrayList<StepMapping>();

    addUpgradeStep(map, new SplitImplementsUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new RemoveDelegateToArgsUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME);

    addUpgradeStep(map, new RenameDelegatesToUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME);

    addUpgradeStep(map, new FixReferencesToAdminTableDelegateStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME);

    // Turns extensionarraytable into entity before AddDMLevelAttributesStep and later entity-only
    // steps, so the converted node receives those steps too.
    addUpgradeStep(map, new UpgradeExtensionArrayTablesStep(), EXTENSION_ARRAY_TABLE_ELEMENT_NAME);

    addUpgradeStep(map, new AddDMLevelAttributesStep(), ENTITY_ELEMENT_NAME);

    // Runs before UpgradeBaseReferencesStep, so the arrayentity value copied here still gets its
    // "Base" suffix removed.
    addUpgradeStep(map, new UpgradeExtensionArraysStep(), EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeBaseReferencesStep(), VIEW_ENTITY_EXTENSION_ELEMENT_NAME, EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, VALIDATION_TRIGGER_OVERRIDES_ELEMENT_NAME);

    // Runs on validationTriggerOverrides before UpgradeValidationTriggerOverridesStep, so override
    // fieldNames have their ID suffix stripped and match the already-renamed internal fields.
    addUpgradeStep(map, new UpgradeForeignKeyNamesStep(), VIEW_ENTITY_EXTENSION_ELEMENT_NAME, EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME,
                   NON_PERSISTENT_ENTITY_ELEMENT_NAME, VALIDATION_TRIGGER_OVERRIDES_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeOneToOneSetterScriptabilityStep(), EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeLongTypeStep(), EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new RenameSupportsCaseInsensitiveSearchStep(), EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new RemoveImmutableAttribute(), ENTITY_ELEMENT_NAME, EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    // Needs _internalEntities, which is filled only by the data-model phase; the extension nodes
    // it creates are appended to the root and written by the final step.
    addUpgradeStep(map, new UpgradeValidationTriggerOverridesStep(), VALIDATION_TRIGGER_OVERRIDES_ELEMENT_NAME);

    // Adds the names of entities whose final attribute is explicitly false to _baseTypelists.
    addUpgradeStep(map, new RecordSubtypeRootsStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    //this needs to be the last step
    addUpgradeStep(map, new WriteNodeStep(getExtensionsConfigDestDir()), VIEW_ENTITY_EXTENSION_ELEMENT_NAME, EXTENSION_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, ENTITY_ELEMENT_NAME,
                   NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    return map;
  }

  /**
   * Steps for top-level children of dm_ files; renamed elements are matched again by later steps,
   * since StepMapping checks the element name at the moment it applies.
   */
  private List<StepMapping> buildDMFileUpgradeSteps() {
    List<StepMapping> map = new ArrayList<StepMapping>();

    addUpgradeStep(map, new SplitImplementsUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, DELEGATE_ELEMENT_NAME);

    addUpgradeStep(map, new RemoveDelegateToArgsUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, DELEGATE_ELEMENT_NAME);

    addUpgradeStep(map, new RenameDelegatesToUpgradeStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, DELEGATE_ELEMENT_NAME);

    addUpgradeStep(map, new FixReferencesToAdminTableDelegateStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, DELEGATE_ELEMENT_NAME);

    // Runs before UpgradeBaseStep, so a base entity's javaClass is built from its name still
    // ending in "Base", and converted internal extensions keep the javaClass computed here.
    addUpgradeStep(map, new UpgradeJavaClassStep(), VIEW_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME);

    // May rename an entity element to internalExtension; from here on such a node matches only
    // steps that list INTERNAL_EXTENSION_ELEMENT_NAME, and it is written as .eix.
    addUpgradeStep(map, new UpgradeBaseStep(), NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new AddDMLevelAttributesStep(), ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeBaseReferencesStep(), VIEW_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME,
                   COMPONENT_ELEMENT_NAME, INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeForeignKeyNamesStep(), VIEW_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME,
                   COMPONENT_ELEMENT_NAME, INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeOneToOneSetterScriptabilityStep(), SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME,
                   INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeLongTypeStep(), SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME,
                   INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new RenameSupportsCaseInsensitiveSearchStep(), SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME,
                   INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new RemoveImmutableAttribute(), SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME,
                   INTERNAL_EXTENSION_ELEMENT_NAME);

    // Both the approvable and validatable steps insert at child index 0, so when both flags are
    // true the Validatable element ends up before the Approvable one.
    addUpgradeStep(map, new UpgradeApprovableStep(), ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new UpgradeValidatableStep(), ENTITY_ELEMENT_NAME);

    // Records nodes after every renaming and field-name step, so the stored nodes already carry
    // their upgraded names and field names.
    addUpgradeStep(map, new RecordInternalEntitiesStep(), SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME, COMPONENT_ELEMENT_NAME,
                   INTERNAL_EXTENSION_ELEMENT_NAME);

    addUpgradeStep(map, new RecordSubtypeRootsStep(), ENTITY_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, VIEW_ENTITY_ELEMENT_NAME);

    addUpgradeStep(map, new RemoveNonPersistentEntityTableAttribute(), NON_PERSISTENT_ENTITY_ELEMENT_NAME);

    //this needs to be the last step
    addUpgradeStep(map, new WriteNodeStep(getMetadataConfigDestDir()), VIEW_ENTITY_ELEMENT_NAME, SUBTYPE_ELEMENT_NAME, NON_PERSISTENT_ENTITY_ELEMENT_NAME, ENTITY_ELEMENT_NAME, DELEGATE_ELEMENT_NAME,
                   COMPONENT_ELEMENT_NAME, INTERNAL_EXTENSION_ELEMENT_NAME);

    return map;
  }

  /**
   * Wraps the step with the element names it applies to; the order of calls sets the order in
   * which upgradeNodes runs the steps.
   */
  private void addUpgradeStep(List<StepMapping> map, Step step, String... appliesToElementNames) {
    map.add(new StepMapping(step, appliesToElementNames));
  }

  /**
   * The order is required: data-model files fill _baseEntities and _internalEntities for the
   * extensions file, and internal typelists fill _baseTypelists before external typelist files
   * read it.
   */
  public void upgrade() throws IOException {
    upgradeEntityDMFiles();
    upgradeExtensionsFile();
    upgradeTypelistExtensionFiles();
    upgradeMetadataPropertiesFiles();
  }

  /**
   * Each source file is optional; a missing one produces no output. Attribute values are written
   * through the Java properties formatter.
   */
  private void upgradeMetadataPropertiesFiles() throws IOException {
    File metadataProperties = getMetadataPropertiesXMLFile();
    if (metadataProperties.exists()) {
      final PLXMLNode xml = parse(metadataProperties);

      FileUtil.writeChars(new File(getMetadataConfigDestDir(), METADATA_PROPERTIES_FILE), new StreamBlock<BufferedWriter>() {
        public void run(BufferedWriter stream) throws IOException {
          PropertiesFormatter.JAVA.writeProperty(stream, MAJOR_VERSION_PROPERTY_NAME, xml.getAttributeValue(MAJOR_VERSION_ATTRIBUTE_NAME));
          PropertiesFormatter.JAVA.writeProperty(stream, MINOR_VERSION_PROPERTY_NAME, xml.getAttributeValue(MINOR_VERSION_ATTRIBUTE_NAME));
          PropertiesFormatter.JAVA.writeProperty(stream, TABLE_PREFIX_PROPERTY_NAME, xml.getAttributeValue(TABLE_PREFIX_ATTRIBUTE_NAME));
        }
      });
    }

    File platformMetadataProperties = new File(getMetadataConfigSrcDir(), PLATFORM_METADATAPROPERTIES_XML_FILE);
    if (platformMetadataProperties.exists()) {
      final PLXMLNode xml = parse(platformMetadataProperties);

      FileUtil.writeChars(new File(getMetadataConfigDestDir(), PLATFORM_METADATA_PROPERTIES_FILE), new StreamBlock<BufferedWriter>() {
        public void run(BufferedWriter stream) throws IOException {
          // The version property of platform_metadata.properties is taken from the minorVersion
          // attribute of the platform XML.
          PropertiesFormatter.JAVA.writeProperty(stream, VERSION_PROPERTY_NAME, xml.getAttributeValue(MINOR_VERSION_ATTRIBUTE_NAME));
        }
      });
    }
  }

  private File getMetadataPropertiesXMLFile() {
    return new File(getMetadataConfigSrcDir(), METADATAPROPERTIES_XML_FILE);
  }

  /**
   * Parses every dm_ and tl_ file in the metadata source directory first, then upgrades the whole
   * set, so steps run across all files one step at a time; nothing happens if the directory is
   * absent.
   */
  private void upgradeEntityDMFiles() throws IOException {
    File metadataConfigSrcDir = getMetadataConfigSrcDir();
    if (metadataConfigSrcDir.exists()) {
      final ArrayList<PLXMLNode> dmFileNodes = new ArrayList<PLXMLNode>();
      final ArrayList<PLXMLNode> tlFileNodes = new ArrayList<PLXMLNode>();
      FileUtil.eachFile(metadataConfigSrcDir, new FileBlock() {
        public void run(File file) {
          String fileName = file.getName();
          if (isDMFile(fileName)) {
            PLXMLNode dataModelNode = parse(file);
            dmFileNodes.add(dataModelNode);
          } else if (isTLFile(fileName)) {
            PLXMLNode typelists = parse(file);
            tlFileNodes.add(typelists);
          }
        }
      });
      upgradeDMFiles(dmFileNodes);
      upgradeTLFiles(tlFileNodes);
    }
  }

  /**
   * Parses with a fresh parser per file; the cast assumes the parser returns PLXMLNode trees.
   */
  private static PLXMLNode parse(File file) {
    return (PLXMLNode) new PLXMLParser(new SimpleXMLNodeFactory()).parseFile(file);
  }

  /**
   * String.matches needs the whole name to fit: "dm_", exactly two word characters, "_", one or
   * more word characters, ".xml". For example "dm_cc_claims.xml" matches, while "dm_c_claims.xml"
   * and "dm_cc_.xml" do not.
   */
  private boolean isDMFile(String fileName) {
    return fileName.matches("dm_\\w{2}_\\w+\\.xml");
  }

  /**
   * Same pattern as isDMFile but with the "tl_" prefix.
   */
  private boolean isTLFile(String fileName) {
    return fileName.matches("tl_\\w{2}_\\w+\\.xml");
  }

  /**
   * Destination paths mirror the source layout: moduleDst/config/metadata and
   * moduleDst/config/extensions.
   */
  private File getMetadataConfigDestDir() {
    return new File(getConfigDstDir(), "metadata");
  }

  private File getExtensionsConfigDestDir() {
    return new File(getConfigDstDir(), "extensions");
  }

  private File getMetadataConfigSrcDir() {
    return new File(getConfigSrcDir(), "metadata");
  }

  private File getConfigSrcDir() {
    return new File(_moduleSrc, "config");
  }

  private File getConfigDstDir() {
    return new File(_moduleDst, "config");
  }

  private File getExtensionsConfigSrcDir() {
    return new File(getConfigSrcDir(), "extensions");
  }

  private File getTyplistConfigSrcDir() {
    return new File(getConfigSrcDir(), "typelists");
  }

  /**
   * Nothing is done, and no extensions.properties is written, when extensions.xml is absent.
   */
  private void upgradeExtensionsFile() throws IOException {
    File extensionsFile = getExtensionsFile();
    if (extensionsFile.exists()) {
      PLXMLNode extensionsNode = parse(extensionsFile);
      upgradeExtensions(extensionsNode);
    }
  }

  private File getExtensionsFile() {
    return new File(getExtensionsConfigSrcDir(), EXTENSIONS_FILE);
  }

  /**
   * Collects every file accepted by isTypelistFile, then upgrades them all together.
   */
  private void upgradeTypelistExtensionFiles() throws IOException {
    File typelistConfigDir = getTyplistConfigSrcDir();
    if (typelistConfigDir != null &&
        typelistConfigDir.exists()) {
      final ArrayList<PLXMLNode> typelistFileNodes = new ArrayList<PLXMLNode>();
      FileUtil.eachFile(typelistConfigDir, new FileBlock() {
        public void run(File file) {
          if (isTypelistFile(file)) {
            PLXMLNode typelist = parse(file);
            typelistFileNodes.add(typelist);
          }
        }
      });
      upgradeTypelistFiles(typelistFileNodes);
    }
  }

  /**
   * Accepts any file whose name ends with ".xml"; the root element of each such file is itself the
   * node the steps match.
   */
  private boolean isTypelistFile(File file) {
    return FileUtil.isFile(file) && file.getName().endsWith(".xml");
  }

  /**
   * Steps apply to the children of each file's root, not the root, and the root must stay their
   * parent because several steps read package, module, platform or admin from it.
   */
  private void upgradeDMFiles(Iterable<? extends PLXMLNode> dmFileNodes) throws IOException {
    upgradeNodes(Suppliers.ofInstance(expand(dmFileNodes)), _dmFileUpgradeSteps);
  }

  /**
   * Upgrades the children of the extensions root in place, then records the root's version
   * attribute in extensions.properties.
   */
  private void upgradeExtensions(final PLXMLNode extensionsFileNode) throws IOException {
    upgradeNodes(new Supplier<Iterable<? extends PLXMLNode>>() {
      public Iterable<? extends PLXMLNode> get() {
        // A fresh copy on every pass: UpgradeValidationTriggerOverridesStep appends extension
        // elements to the root, and copying keeps that from altering the list being looped over
        // while letting later passes see the new nodes.
        return new ArrayList<PLXMLNode>(extensionsFileNode.getChildren());
      }
    }, _extensionsFileUpgradeSteps);
    FileUtil.writeChars(new File(getExtensionsConfigDestDir(), EXTENSIONS_PROPERTIES_FILE), new StreamBlock<BufferedWriter>() {
      public void run(BufferedWriter stream) throws IOException {
        PropertiesFormatter.JAVA.writeProperty(stream, VERSION_PROPERTY_NAME, extensionsFileNode.getAttributeValue(VERSION_PROPERTY_NAME));
      }
    });
  }

  private void upgradeTLFiles(Iterable<? extends PLXMLNode> tlFileNodes) throws IOException {
    upgradeNodes(Suppliers.ofInstance(expand(tlFileNodes)), _tlFileUpgradeSteps);
  }

  /**
   * Unlike the other phases the file roots themselves are passed, since each typelist file's root
   * is the typelist element.
   */
  private void upgradeTypelistFiles(Iterable<? extends PLXMLNode> typelistFileNodes) throws IOException {
    upgradeNodes(Suppliers.ofInstance(typelistFileNodes), _typelistFileUpgradeSteps);
  }

  /**
   * Builds a lazy view that concatenates the child lists of all file roots; because it is lazy,
   * each pass of upgradeNodes reads the current children.
   */
  private Iterable<PLXMLNode> expand(Iterable<? extends PLXMLNode> fileNodes) {
    return Iterables.concat(Iterables.transform(fileNodes, new Function<PLXMLNode, List<? extends PLXMLNode>>() {
      public List<? extends PLXMLNode> apply(PLXMLNode node) {
        return node.getChildren();
      }
    }));
  }

  /**
   * Step-major order: step one runs over all nodes, then step two, and so on. The supplier is
   * called once per step, so each step sees the node set as it stands after the previous one.
   */
  private void upgradeNodes(Supplier<? extends Iterable<? extends PLXMLNode>> nodes, List<? extends StepMapping> stepMap) throws IOException {
    for (StepMapping stepMapping : stepMap) {
      for (PLXMLNode node : nodes.get()) {
        stepMapping.apply(node);
      }
    }
  }

  /**
   * Chooses the suffix by the node's current element name, for example an extension element →
   * ".etx" and an internalExtension → ".eix"; any other element throws IllegalArgumentException.
   */
  private static String getFileExtension(PLXMLNode node) {
    String suffix;
    if (ENTITY_DATAMODEL_ELEMENTS.contains(node.getElementName())) {
      suffix = ENTITY_FILE_EXTENSION;
    } else if (ENTITY_EXTENSION_DATAMODEL_ELEMENTS.contains(node.getElementName())) {
      suffix = ENTITY_EXTENSION_FILE_EXTENSION;
    } else if (ENTITY_INTERNAL_EXTENSION_DATAMODEL_ELEMENTS.contains(node.getElementName())) {
      suffix = ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION;
    } else if (isTypelist(node)) {
      suffix = TYPELIST_FILE_EXTENSION;
    } else if (TYPELIST_INTERNAL_EXTENSION_DATAMODEL_ELEMENTS.contains(node.getElementName())) {
      suffix = TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION;
    } else if (TYPELIST_EXTENSION_DATAMODEL_ELEMENTS.contains(node.getElementName())) {
      suffix = TYPELIST_EXTENSION_FILE_EXTENSION;
    } else {
      throw new IllegalArgumentException("Unknown entity for file suffix: " + node.getElementName());
    }
    return suffix;
  }

  /**
   * Never overwrites: if the target file already exists it logs a warning and skips the node, so
   * when two nodes resolve to the same file name only the first is written.
   */
  private static void writeNode(PLXMLNode node, File directory, String fileName) throws IOException {
    File f = new File(directory, fileName);
    if (f.exists()) {
      UpgraderLogger.warn("Can't overwrite file " + f.getPath() + ". It already exists.");
    } else {
      UpgraderLogger.debug("Writing file " + f.getPath());
      node.writeTo(f);
    }
  }

  /**
   * Reads the name from whichever attribute getNameAttributeName picks for this element type.
   */
  private static String getEntityName(PLXMLNode entityNode) {
    return entityNode.getAttributeValue(getNameAttributeName(entityNode));
  }

  private static void setEntityName(PLXMLNode entityNode, String entityName) {
    entityNode.setAttributeValue(getNameAttributeName(entityNode), entityName);
  }

  /**
   * Entity-like elements keep their name in "entity", delegates, components and typelist elements
   * in "name", and extension elements in "entityName"; any other element throws
   * IllegalStateException.
   */
  private static String getNameAttributeName(PLXMLNode node) {
    String attrName;
    if (isViewEntity(node) ||
        isSubtype(node) ||
        isNonPersistentEntity(node) ||
        isExtensionArrayTable(node) ||
        isEntity(node)) {
      attrName = ENTITY_ATTRIBUTE_NAME;
    } else if (isDelegate(node) ||
               isComponent(node) ||
               isTypelist(node) ||
               isTypelistExtension(node) ||
               isInternalTypelistExtension(node)) {
      attrName = NAME_ATTRIBUTE_NAME;
    } else if (isExtension(node) ||
               isViewEntityExtension(node) ||
               isInternalExtension(node)) {
      attrName = ENTITY_NAME_ATTRIBUTE_NAME;
    } else {
      throw new IllegalStateException(node.getElementName() + " is not an entity node");
    }
    return attrName;
  }

  /**
   * Exact, case-sensitive comparisons of the node's current element name.
   */
  private static boolean isViewEntity(PLXMLNode node) {
    return VIEW_ENTITY_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isSubtype(PLXMLNode node) {
    return SUBTYPE_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isNonPersistentEntity(PLXMLNode node) {
    return NON_PERSISTENT_ENTITY_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isExtensionArrayTable(PLXMLNode node) {
    return EXTENSION_ARRAY_TABLE_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isEntity(PLXMLNode node) {
    return ENTITY_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isDelegate(PLXMLNode node) {
    return DELEGATE_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isComponent(PLXMLNode node) {
    return COMPONENT_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isExtension(PLXMLNode node) {
    return EXTENSION_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isInternalExtension(PLXMLNode node) {
    return INTERNAL_EXTENSION_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isViewEntityExtension(PLXMLNode node) {
    return VIEW_ENTITY_EXTENSION_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isTypelist(PLXMLNode node) {
    return TYPELIST_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isTypelistExtension(PLXMLNode node) {
    return TYPELIST_EXTENSION_ELEMENT_NAME.equals(node.getElementName());
  }

  private static boolean isInternalTypelistExtension(PLXMLNode node) {
    return INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME.equals(node.getElementName());
  }

  /**
   * Pairs a step with the set of element names it applies to.
   */
  private static class StepMapping {
    final Step _step;
    final Set<String> _appliesTo;

    StepMapping(Step step, String... appliesTo) {
      _step = step;
      _appliesTo = Sets.newHashSet(appliesTo);
    }

    /**
     * Nodes with other element names are left untouched, which is how a single node set is shared
     * by steps meant for different element kinds.
     */
    void apply(PLXMLNode node) throws IOException {
      if (_appliesTo.contains(node.getElementName())) {
        _step.upgrade(node);
      }
    }
  }

  /**
   * One transformation applied to a top-level node; implementations modify the node and its
   * subtree in place.
   */
  private interface Step {
    void upgrade(PLXMLNode node) throws IOException;
  }

  /**
   * Removes trailing ID suffixes from foreign-key-style field names and from the references and
   * view-entity paths that point at them, all through one visitor run over the node and its nested
   * elements.
   */
  private static class UpgradeForeignKeyNamesStep implements Step {
    public void upgrade(PLXMLNode node) {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          // For a foreignkey the old name is kept as columnName; for example name="ClaimID"
          // becomes columnName="ClaimID", name="Claim". Edge foreign keys, one-to-ones and view
          // entity links only lose the suffix. These elements need a name attribute; a missing one
          // throws NullPointerException.
          if (isFK(node)) {
            String name = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
            if (name.toLowerCase().endsWith(FK_COLUMN_SUFFIX)) {
              if (hasColumnName(node)) {
                node.setAttributeValue(COLUMN_NAME_ATTRIBUTE_NAME, name);
              }
              node.setAttributeValue(NAME_ATTRIBUTE_NAME, name.substring(0, name.length() - FK_COLUMN_SUFFIX.length()));
            }
          }

          // Attributes that name a field by its old name are stripped the same way, so they keep
          // pointing at the renamed fields.
          upgradeReference(node, ARRAY_ELEMENT_NAME, ARRAYFIELD_ATTRIBUTE_NAME);
          upgradeReference(node, ONETOONE_ELEMENT_NAME, LINK_FIELD_ATTRIBUTE_NAME);
          upgradeReference(node, VALIDATION_TRIGGER_OVERRIDE_ELEMENT_NAME, FIELD_NAME_ATTRIBUTE_NAME);

          upgradeViewEntitySimplePath(node);
          upgradeViewEntityComputedPaths(node);
        }
      });
    }

    /**
     * Both primaryPath and the comma-separated paths list are rewritten; for paths each entry is
     * handled alone and rejoined with commas.
     */
    private void upgradeViewEntityComputedPaths(final IXMLNode node) {
      if (isViewEntityComputedField(node)) {
        String path = node.getAttributeValue(PRIMARY_PATH_ATTRIBUTE_NAME);
        if (path != null) {
          String newPath = stripIDsFromPath(node, path);
          node.setAttributeValue(PRIMARY_PATH_ATTRIBUTE_NAME, newPath);
        }
        String pathsStr = node.getAttributeValue(PATHS_ATTRIBUTE_NAME);
        if (pathsStr != null) {
          String[] paths = pathsStr.split(",");
          String[] newPaths = new String[paths.length];
          for (int i = 0; i < paths.length; i++) {
            newPaths[i] = stripIDsFromPath(node, paths[i]);
          }
          node.setAttributeValue(PATHS_ATTRIBUTE_NAME, Joiner.on(",").join(newPaths));
        }
      }
    }

    private boolean isViewEntityComputedField(IXMLNode node) {
      String elementName = node.getElementName();
      return elementName.equals(COMPUTEDCOLUMN_ELEMENT_NAME) ||
          elementName.equals(COMPUTEDTYPEKEY_ELEMENT_NAME);
    }

    private void upgradeViewEntitySimplePath(final IXMLNode node) {
      if (isViewEntitySimpleField(node)) {
        String path = node.getAttributeValue(PATH_ATTRIBUTE_NAME);
        if (path != null) {
          String newPath = stripIDsFromPath(node, path);
          node.setAttributeValue(PATH_ATTRIBUTE_NAME, newPath);
        }
      }
    }

    private boolean isViewEntitySimpleField(IXMLNode node) {
      String elementName = node.getElementName();
      return elementName.equals(VIEW_ENTITY_COLUMN_ELEMENT_NAME) ||
          elementName.equals(VIEW_ENTITY_NAME_ELEMENT_NAME) ||
          elementName.equals(VIEW_ENTITY_TYPEKEY_ELEMENT_NAME) ||
          elementName.equals(VIEW_ENTITY_LINK_ELEMENT_NAME);
    }

    /**
     * Strips the ID suffix from every path segment except the last, for example
     * "ClaimID.PolicyID.Status" → "Claim.Policy.Status".
     */
    private String stripIDsFromPath(IXMLNode node, String path) {
      String[] elements = path.split("\\.");
      String newElements[] = new String[elements.length];
      for (int i = 0; i < elements.length - 1; i++) {
        newElements[i] = stripID(elements[i]);
      }
      String leafElement = elements[elements.length - 1];
      String newLeafElement;
      // Only a view entity link also strips its last segment ("ClaimID.PolicyID" →
      // "Claim.Policy"); if that leaves it empty, as for a last segment of just "id", the segment
      // is kept as it was.
      if (node.getElementName().equals(VIEW_ENTITY_LINK_ELEMENT_NAME)) {
        newLeafElement = stripID(leafElement);
        if (newLeafElement.length() == 0) {
          newLeafElement = leafElement;
        }
      } else {
        newLeafElement = leafElement;
      }
      newElements[newElements.length - 1] = newLeafElement;
      return Joiner.on(".").join(newElements);
    }

    /**
     * Case-insensitive test of the last two characters only; the remaining characters keep their
     * case, so "PolicyID" → "Policy".
     */
    private String stripID(String s) {
      return s.toLowerCase().endsWith(FK_COLUMN_SUFFIX) ? s.substring(0, s.length() - FK_COLUMN_SUFFIX.length()) : s;
    }

    /**
     * Only foreignkey elements receive a columnName during the rename.
     */
    private boolean hasColumnName(IXMLNode node) {
      return node.getElementName().equals(FOREIGNKEY_ELEMENT_NAME);
    }

    private boolean isFK(IReadOnlyXMLNode node) {
      String elementName = node.getElementName();
      return elementName.equals(FOREIGNKEY_ELEMENT_NAME) ||
          elementName.equals(EDGE_FOREIGN_KEY_ELEMENT_NAME) ||
          elementName.equals(ONETOONE_ELEMENT_NAME) ||
          elementName.equals(VIEW_ENTITY_LINK_ELEMENT_NAME);
    }

    /**
     * Strips the suffix from refAttr only on elements named elementName that carry that attribute.
     */
    private void upgradeReference(IXMLNode node, String elementName, String refAttr) {
      if (node.getElementName().equals(elementName)) {
        String fkRef = node.getAttributeValue(refAttr);
        if (fkRef != null) {
          node.setAttributeValue(refAttr, stripID(fkRef));
        }
      }
    }
  }

  /**
   * Inner class, because it reads the upgrader's _baseEntities.
   */
  private class UpgradeBaseReferencesStep implements Step {
    public void upgrade(PLXMLNode node) {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          upgradeReference(node, FKENTITY_ATTRIBUTE_NAME);
          upgradeReference(node, ARRAYENTITY_ATTRIBUTE_NAME);
          upgradeReference(node, ENTITY_NAME_ATTRIBUTE_NAME);
          upgradeReference(node, PRIMARY_ENTITY_ATTRIBUTE_NAME);
        }
      });
    }

    /**
     * Only values found in _baseEntities are changed, dropping four characters, for example
     * fkentity="ContactBase" → "Contact"; other references stay as they are.
     */
    private void upgradeReference(IXMLNode node, String refAttr) {
      String entityRef = node.getAttributeValue(refAttr);
      if (entityRef != null &&
          _baseEntities.contains(entityRef)) {
        node.setAttributeValue(refAttr, entityRef.substring(0, entityRef.length() - BASE_SUFFIX.length()));
      }
    }
  }

  /**
   * Boolean.valueOf treats a missing attribute or anything but a case-insensitive "true" as false;
   * the attribute is removed in every case.
   */
  private static class UpgradeApprovableStep implements Step {
    public void upgrade(PLXMLNode node) {
      boolean approvable = Boolean.valueOf(node.getAttributeValue(APPROVABLE_ATTRIBUTE_NAME));
      if (approvable) {
        //add implementsEntity approvable
        PLXMLNode implementsEntity = new PLXMLNode(IMPLEMENTS_ENTITY_ELEMENT_NAME);
        implementsEntity.setAttributeValue(NAME_ATTRIBUTE_NAME, APPROVABLE_DELEGATE_NAME);
        node.addChild(implementsEntity, 0);
      }
      node.removeAttributeValue(APPROVABLE_ATTRIBUTE_NAME);
    }
  }

  /**
   * Same as UpgradeApprovableStep with the validatable attribute and the Validatable delegate
   * name.
   */
  private static class UpgradeValidatableStep implements Step {
    public void upgrade(PLXMLNode node) {
      boolean approvable = Boolean.valueOf(node.getAttributeValue(VALIDATABLE_ATTRIBUTE_NAME));
      if (approvable) {
        //add implementsEntity validatable
        PLXMLNode implementsEntity = new PLXMLNode(IMPLEMENTS_ENTITY_ELEMENT_NAME);
        implementsEntity.setAttributeValue(NAME_ATTRIBUTE_NAME, VALIDATABLE_DELEGATE_NAME);
        node.addChild(implementsEntity, 0);
      }
      node.removeAttributeValue(VALIDATABLE_ATTRIBUTE_NAME);
    }
  }

  /**
   * Renames base entities and turns entities with a supertypeEntity into internal extensions.
   */
  private class UpgradeBaseStep implements Step {

    @Override
    public void upgrade(PLXMLNode node) {
      // For a base entity whose name ends in "Base" the suffix is removed and the old name
      // recorded, for example "ContactBase" → "Contact"; the base attribute is removed even when
      // the name lacks the suffix.
      boolean isBase = Boolean.valueOf(node.getAttributeValue(BASE_ATTRIBUTE_NAME));
      if (isBase) {
        String entityName = getEntityName(node);
        if (entityName.endsWith(BASE_SUFFIX)) {
          _baseEntities.add(entityName);
          setEntityName(node, entityName.substring(0, entityName.length() - BASE_SUFFIX.length()));
        }
        node.removeAttributeValue(BASE_ATTRIBUTE_NAME);
      } else {
        // Non-base entities without a supertypeEntity are left unchanged.
        String supertypeEntity = node.getAttributeValue(SUPERTYPE_ENTITY_ATTRIBUTE_NAME);
        if (supertypeEntity != null) {
          String entityName = getEntityName(node);
          String finalValue = node.getAttributeValue(FINAL_ATTRIBUTE_NAME);
          // A missing final counts as final, so only an explicit false is carried over to the new
          // element.
          boolean isFinal = finalValue == null || Boolean.valueOf(finalValue);
          String javaClass = node.getAttributeValue(JAVA_CLASS_ATTRIBUTE_NAME);
          String desc = node.getAttributeValue(DESC_ATTRIBUTE_NAME);
          // All attributes, supertypeEntity included, are cleared; only entityName, an explicit
          // final="false" and the javaClass set earlier by UpgradeJavaClassStep are written back.
          node.getAttributes().clear();
          node.setElementName(INTERNAL_EXTENSION_ELEMENT_NAME);
          node.setAttributeValue(ENTITY_NAME_ATTRIBUTE_NAME, entityName);
          if (!isFinal) {
            node.setAttributeValue(FINAL_ATTRIBUTE_NAME, String.valueOf(isFinal));
          }
          node.setAttributeValue(JAVA_CLASS_ATTRIBUTE_NAME, javaClass);
          // An existing fulldescription child is renamed to description; only when there is none
          // does the desc attribute become a description child at index 0.
          PLXMLNode descNode = (PLXMLNode) node.getChildElement(FULLDESCRIPTION_ELEMENT_NAME);
          if (descNode != null) {
            descNode.setElementName(DESCRIPTION_ELEMENT_NAME);
          } else if (desc != null) {
            descNode = new PLXMLNode(DESCRIPTION_ELEMENT_NAME);
            descNode.setText(desc);
            node.addChild(descNode, 0);
          }
        }
      }
    }
  }

  /**
   * Uses the last "/"-separated segment of the parent's module attribute, for example
   * "modules/app/gsrc" → sourceType "gsrc"; "src" adds nothing. The parent needs a module
   * attribute, or split throws NullPointerException.
   */
  private static void setSourceType(PLXMLNode node) {
    String module = ((PLXMLNode) node.getParent()).getAttributeValue(MODULE_ATTRIBUTE_NAME);
    String[] moduleParts = module.split("/");
    String sourceType = moduleParts[moduleParts.length - 1];
    if (!"src".equals(sourceType)) {
      node.setAttributeValue(SOURCE_TYPE_ATTRIBUTE_NAME, sourceType);
    }
  }

  /**
   * Sets javaClass to the parent's package plus the entity name, for example package
   * "com.x.domain" and entity "Claim" → "com.x.domain.Claim", unless generateCode is explicitly
   * false; generateCode is removed either way.
   */
  private static class UpgradeJavaClassStep implements Step {
    public void upgrade(PLXMLNode node) {
      String generateCodeValue = node.getAttributeValue(GENERATE_CODE_ATTRIBUTE_NAME);
      boolean generateCode = generateCodeValue == null || Boolean.valueOf(generateCodeValue);
      if (generateCode) {
        String packageName = ((PLXMLNode) node.getParent()).getAttributeValue(PACKAGE_ATTRIBUTE_NAME);
        node.setAttributeValue(JAVA_CLASS_ATTRIBUTE_NAME, packageName + "." + getEntityName(node));
        setSourceType(node);
      }
      node.removeAttributeValue(GENERATE_CODE_ATTRIBUTE_NAME);
    }
  }

  /**
   * Runs after UpgradeInternalTypelistStep, so only nodes already renamed to internal typelist
   * extensions get the "Constants" suffix, for example "com.x.typekey.StateConstants".
   */
  private static class UpgradeTypelistJavaClassStep implements Step {
    public void upgrade(PLXMLNode node) {
      String packageName = ((PLXMLNode) node.getParent()).getAttributeValue(PACKAGE_ATTRIBUTE_NAME);
      String className = packageName + "." + getEntityName(node);
      if (node.getElementName().equals(INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME)) {
        className += "Constants";
      }
      node.setAttributeValue(JAVA_CLASS_ATTRIBUTE_NAME, className);
      setSourceType(node);
    }
  }

  /**
   * Last step of every phase; it runs after all changes, so the written file holds the fully
   * upgraded node.
   */
  private class WriteNodeStep implements Step {
    private final File _dir;

    WriteNodeStep(File dir) {
      _dir = dir;
    }

    public void upgrade(PLXMLNode node) throws IOException {
      String entityName = getEntityName(node);
      String fileName = entityName + getFileExtension(node);
      // Creates the directory on first use; the result of mkdirs is not checked, so a failure
      // shows up only when writeNode writes.
      if (!_dir.exists()) {
        _dir.mkdirs();
      }
      writeNode(node, _dir, fileName);
    }
  }

  /**
   * Multimap put keeps duplicates, so every node with the same name is recorded in step order.
   */
  private class RecordInternalEntitiesStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      _internalEntities.put(getEntityName(node), node);
    }
  }

  /**
   * Moves each validation trigger override onto an extension of the named entity as an array,
   * foreignkey or onetoone override element.
   */
  private class UpgradeValidationTriggerOverridesStep implements Step {

    @Override
    public void upgrade(PLXMLNode validationTriggerOverrides) throws IOException {
      for (PLXMLNode override : validationTriggerOverrides.getChildren()) {
        String entityName = override.getAttributeValue(ENTITY_NAME_ATTRIBUTE_NAME);
        String fieldName = override.getAttributeValue(FIELD_NAME_ATTRIBUTE_NAME);
        // The field must come from the recorded data-model nodes; overrides for fields not found
        // there are only logged.
        PLXMLNode field = findInternalField(entityName, fieldName);
        if (field != null) {
          String overrideElementName;
          if (ARRAY_ELEMENT_NAME.equals(field.getElementName())) {
            overrideElementName = ARRAY_OVERRIDE_ELEMENT_NAME;
          } else if (FOREIGNKEY_ELEMENT_NAME.equals(field.getElementName())) {
            overrideElementName = FOREIGNKEY_OVERRIDE_ELEMENT_NAME;
          } else if (ONETOONE_ELEMENT_NAME.equals(field.getElementName())) {
            overrideElementName = ONETOONE_OVERRIDE_ELEMENT_NAME;
          } else {
            overrideElementName = null;
          }
          // Only array, foreignkey and onetoone fields get an override element; any other field
          // kind is logged and skipped.
          if (overrideElementName == null) {
            UpgraderLogger.warn("ValidationTriggerOverride defined for entity \"" + entityName + "\", field \"" + fieldName
                + "\", but that field does not have a " + TRIGGERS_VALIDATION_ATTRIBUTE_NAME + " attribute. Ignoring...");
          } else {
            PLXMLNode overrideNode = new PLXMLNode(overrideElementName);
            overrideNode.setAttributeValue(NAME_ATTRIBUTE_NAME, fieldName);
            overrideNode.setAttributeValue(TRIGGERS_VALIDATION_ATTRIBUTE_NAME, override.getAttributeValue(TRIGGERS_VALIDATION_ATTRIBUTE_NAME));
            // Reuses an extension of the same entity that is a direct child of the root; otherwise
            // appends a new one, which later passes see because the extensions supplier copies the
            // children again.
            PLXMLNode extensionNode = findExtension((PLXMLNode) validationTriggerOverrides.getParent(), entityName);
            if (extensionNode == null) {
              extensionNode = new PLXMLNode(EXTENSION_ELEMENT_NAME);
              extensionNode.setAttributeValue(ENTITY_NAME_ATTRIBUTE_NAME, entityName);
              ((PLXMLNode) validationTriggerOverrides.getParent()).addChild(extensionNode);
            }
            extensionNode.addChild(overrideNode);
          }
        } else {
          UpgraderLogger.warn("ValidationTriggerOverride defined for entity \"" + entityName + "\", field \"" + fieldName
              + "\", but no such field found on entity. Ignoring...");
        }
      }
    }

    /**
     * Searches only the root's direct children and returns the first extension element whose
     * entityName matches.
     */
    private PLXMLNode findExtension(PLXMLNode root, String entityName) {
      for (PLXMLNode child : root.getChildren()) {
        if (EXTENSION_ELEMENT_NAME.equals(child.getElementName()) &&
            entityName.equals(child.getAttributeValue(ENTITY_NAME_ATTRIBUTE_NAME))) {
          return child;
        }
      }
      return null;
    }
  }

  /**
   * Checks the recorded nodes in their recording order and returns the first field element, at any
   * depth, whose name matches; null when none does, including when nothing was recorded under the
   * entity name.
   */
  private PLXMLNode findInternalField(String entityName, final String fieldName) {
    for (PLXMLNode entity : _internalEntities.get(entityName)) {
      List fields = entity.findAll(new XMLNodePredicate<PLXMLNode>() {
        public boolean accept(PLXMLNode node) {
          return FIELD_ELEMENTS.contains(node.getElementName()) &&
              fieldName.equals(node.getAttributeValue(NAME_ATTRIBUTE_NAME));
        }
      });
      if (!fields.isEmpty()) {
        return (PLXMLNode) fields.get(0);
      }
    }
    return null;
  }

  /**
   * Marks a typelist as an extension or base by the subclass rule; extensions get a new element
   * name and lose final, and every typelist loses abstract and baseList.
   */
  private abstract class UpgradeTypelistStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      String typelist = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
      if (isExtension(typelist)) {
        node.setElementName(getExtensionElementName());
        node.removeAttributeValue(FINAL_ATTRIBUTE_NAME);
      }
      node.removeAttributeValue(ABSTRACT_ATTRIBUTE_NAME);
      node.removeAttributeValue(BASE_LIST_ATTRIBUTE_NAME);

    }

    protected abstract boolean isExtension(String typelist);

    protected abstract String getExtensionElementName();
  }

  /**
   * Used in the internal typelist phase, where the first typelist of a name becomes the base.
   */
  private class UpgradeInternalTypelistStep extends UpgradeTypelistStep {

    @Override
    protected boolean isExtension(String typelist) {
      // Set.add returns false when the name is already present, so the first node seen with a name
      // stays a base typelist and every later one becomes an internal extension; names put in
      // earlier by the caller or RecordSubtypeRootsStep already count as seen.
      return !_baseTypelists.add(typelist);
    }

    @Override
    protected String getExtensionElementName() {
      return INTERNAL_TYPELIST_EXTENSION_ELEMENT_NAME;
    }
  }

  /**
   * Used in the external typelist phase; it only reads the set.
   */
  private class UpgradeExternalTypelistStep extends UpgradeTypelistStep {

    @Override
    protected boolean isExtension(String typelist) {
      // Does not add, so an external typelist whose name was never recorded stays a plain
      // typelist, and a second one of that name reaches writeNode as an existing file and is
      // skipped with a warning.
      return _baseTypelists.contains(typelist);
    }

    @Override
    protected String getExtensionElementName() {
      return TYPELIST_EXTENSION_ELEMENT_NAME;
    }
  }

  /**
   * extensionarray → array, moving extensionarrayentity into arrayentity and dropping both
   * extension attributes; other elements are untouched.
   */
  private static class UpgradeExtensionArraysStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(EXTENSION_ARRAY_ELEMENT_NAME)) {
            node.setElementName(ARRAY_ELEMENT_NAME);
            String arrayEntity = node.getAttributeValue(EXTENSIONARRAYENTITY_ATTRIBUTE_NAME);
            node.setAttributeValue(ARRAYENTITY_ATTRIBUTE_NAME, arrayEntity);
            node.removeAttributeValue(EXTENSIONARRAYTABLE_ATTRIBUTE_NAME);
            node.removeAttributeValue(EXTENSIONARRAYENTITY_ATTRIBUTE_NAME);
          }
        }
      });
    }
  }

  /**
   * Turns an extension array table into a joinarray entity: the old name becomes table, importable
   * becomes loadable and exportable is set to "true".
   */
  private static class UpgradeExtensionArrayTablesStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.setElementName(ENTITY_ELEMENT_NAME);
      node.setAttributeValue(TABLE_ATTRIBUTE_NAME, node.getAttributeValue(NAME_ATTRIBUTE_NAME));
      node.setAttributeValue(LOADABLE_ATTRIBUTE_NAME, node.getAttributeValue(IMPORTABLE_ATTRIBUTE_NAME));
      node.setAttributeValue(TYPE_ATTRIBUTE_NAME, JOINARRAY_ENTITY_TYPE);
      node.setAttributeValue(EXPORTABLE_ATTRIBUTE_NAME, String.valueOf(true));
      node.removeAttributeValue(NAME_ATTRIBUTE_NAME);
      node.removeAttributeValue(IMPORTABLE_ATTRIBUTE_NAME);
    }
  }

  /**
   * Copies the data-model root's platform flag as "true" or "false" on every entity (a missing
   * flag gives "false"), while admin is added only when the root sets it to true.
   */
  private static class AddDMLevelAttributesStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      boolean platform = Boolean.valueOf(((PLXMLNode) node.getParent()).getAttributeValue(PLATFORM_ATTRIBUTE_NAME));
      node.setAttributeValue(PLATFORM_ATTRIBUTE_NAME, String.valueOf(platform));
      boolean admin = Boolean.valueOf(((PLXMLNode) node.getParent()).getAttributeValue(ADMIN_ATTRIBUTE_NAME));
      if (admin) {
        node.setAttributeValue(ADMIN_ATTRIBUTE_NAME, String.valueOf(admin));
      }
    }
  }

  /**
   * Only column elements whose type is exactly "long" are changed to "longint".
   */
  private static class UpgradeLongTypeStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(COLUMN_ELEMENT_NAME)) {
            String type = node.getAttributeValue(TYPE_ATTRIBUTE_NAME);
            if (OLD_LONG_TYPE.equals(type)) {
              node.setAttributeValue(TYPE_ATTRIBUTE_NAME, NEW_LONG_TYPE);
            }
          }
        }
      });
    }
  }

  /**
   * Splits comma-separated implements and edgeTableImplements lists into delegatesto child
   * elements and removes the attributes.
   */
  private static class SplitImplementsUpgradeStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          splitImplements(node, IMPLEMENTS_ATTRIBUTE_NAME);
          splitImplements(node, EDGE_TABLE_IMPLEMENTS_ATTRIBUTE_NAME);
        }

        private void splitImplements(PLXMLNode node, String attrName) {
          String implementsClause = node.getAttributeValue(attrName);
          if (implementsClause != null) {
            // Children are inserted from index 0 in list order, skipping empty entries, so "A,
            // B,,C" gives A, B, C first. edgeTableImplements is handled second and its entries
            // land ahead of the implements ones.
            int count = 0;
            for (String delegate : implementsClause.split(",")) {
              delegate = delegate.trim();
              if (delegate.length() > 0) {
                PLXMLNode delegatesTo = new PLXMLNode(DELEGATESTO_ELEMENT_NAME);
                delegatesTo.setAttributeValue(NAME_ATTRIBUTE_NAME, delegate);
                node.addChild(delegatesTo, count++);
              }
            }
            node.removeAttributeValue(attrName);
          }
        }
      });
    }
  }

  /**
   * A delegatesto with a name becomes implementsEntity, one without becomes implementsInterface;
   * this must run after SplitImplementsUpgradeStep, which creates named delegatesto elements.
   */
  private static class RenameDelegatesToUpgradeStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(DELEGATESTO_ELEMENT_NAME)) {
            if (node.getAttributeValue(NAME_ATTRIBUTE_NAME) != null) {
              node.setElementName(IMPLEMENTS_ENTITY_ELEMENT_NAME);
            } else {
              node.setElementName(IMPLEMENTS_INTERFACE_ELEMENT_NAME);
            }
          }
        }
      });
    }
  }

  /**
   * Removes every arg element in the subtree, wherever it sits.
   */
  private static class RemoveDelegateToArgsUpgradeStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      final ArrayList<PLXMLNode> toRemove = new ArrayList<PLXMLNode>();
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(ARG_ELEMENT_NAME)) {
            toRemove.add(node);
          }
        }
      });

      // Removal happens after the visit, so the tree is not changed while it is being walked.
      for (PLXMLNode argNode : toRemove) {
        ((PLXMLNode) argNode.getParent()).removeChildElement(argNode);
      }
    }
  }

  /**
   * A onetoone without setterScriptability gets doesNotExist; an existing value is kept.
   */
  private static class UpgradeOneToOneSetterScriptabilityStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(ONETOONE_ELEMENT_NAME)) {
            String setterScriptability = node.getAttributeValue(SETTER_SCRIPTABILITY_ATTRIBUTE_NAME);
            if (setterScriptability == null) {
              node.setAttributeValue(SETTER_SCRIPTABILITY_ATTRIBUTE_NAME, DOES_NOT_EXIST);
            }
          }
        }
      });
    }
  }

  /**
   * Adds the names of entities whose final attribute is explicitly false to _baseTypelists; a
   * missing final counts as final.
   */
  private class RecordSubtypeRootsStep implements Step {

    public void upgrade(PLXMLNode node) throws IOException {
      String finalValue = node.getAttributeValue(FINAL_ATTRIBUTE_NAME);
      boolean bFinal = finalValue == null || Boolean.valueOf(finalValue);
      if (!bFinal) {
        _baseTypelists.add(getEntityName(node));
      }
    }
  }

  /**
   * Applies only to nonPersistentEntity elements and runs before the write step, so their output
   * has no table attribute.
   */
  private static class RemoveNonPersistentEntityTableAttribute implements Step {

    public void upgrade(PLXMLNode node) throws IOException {
      node.removeAttributeValue(TABLE_ATTRIBUTE_NAME);
    }

  }

  /**
   * Drops immutable from array, typekey and foreignkey elements only; other elements keep it.
   */
  private static class RemoveImmutableAttribute implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode child) {
          if (child.getElementName().equals(ARRAY_ELEMENT_NAME) ||
              child.getElementName().equals(TYPEKEY_ELEMENT_NAME) ||
              child.getElementName().equals(FOREIGNKEY_ELEMENT_NAME)) {
            child.removeAttributeValue(IMMUTABLE_ATTRIBUTE_NAME);
          }
        }
      });
    }
  }

  /**
   * Renames a column's supportsCaseInsensitiveSearch attribute to supportsLinguisticSearch and
   * keeps the value.
   */
  private class RenameSupportsCaseInsensitiveSearchStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(COLUMN_ELEMENT_NAME)) {
            String supportsLinguisticSearch = node.getAttributeValue(SUPPORTS_CASE_INSENSITIVE_SEARCH_ATTRIBUTE_NAME);
            if (supportsLinguisticSearch != null) {
              node.removeAttributeValue(SUPPORTS_CASE_INSENSITIVE_SEARCH_ATTRIBUTE_NAME);
              node.setAttributeValue(SUPPORTS_LINGUISTIC_SEARCH_ATTRIBUTE_NAME, supportsLinguisticSearch);
            }
          }
        }
      });
    }
  }

  /**
   * Repoints implementsEntity elements naming AdminData to OverlapTable; it must follow
   * RenameDelegatesToUpgradeStep, which creates those elements.
   */
  private class FixReferencesToAdminTableDelegateStep implements Step {
    public void upgrade(PLXMLNode node) throws IOException {
      node.each(new XMLNodeVisitor<PLXMLNode>() {
        public void visit(PLXMLNode node) {
          if (node.getElementName().equals(IMPLEMENTS_ENTITY_ELEMENT_NAME)) {
            String entity = node.getAttributeValue(NAME_ATTRIBUTE_NAME);
            if (ADMIN_DATA_DELEGATE_NAME.equals(entity)) {
              node.setAttributeValue(NAME_ATTRIBUTE_NAME, OVERLAP_TABLE_DELEGATE_NAME);
            }
          }
        }
      });
    }
  }
}
