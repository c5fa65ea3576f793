// Stand-in for the platform's keys of its configuration resources, kept to those the tools name.
package com.elnovio.pl.config;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;

import java.io.File;

public class PLConfigResourceKeys {
  /** The configuration folder of every module. */
  public static final VDirKey CONFIG_ROOT = new VDirKey("config");
  public static final SingleFileKey CONFIG_XML = new SingleFileKey("config/config.xml");
  public static final SingleFileKey LOGGING_PROPERTIES_FILE = new SingleFileKey("config/logging/logging.properties");
  public static final SingleFileKey CURRENCIES_XML = new SingleFileKey("config/locale/currencies.xml");
  public static final SingleFileKey LOCALIZATION_XML = new SingleFileKey("config/locale/localization.xml");
  /** The lookup tables (<LookupTable> elements) of the product model. */
  public static final SingleFileKey LOOKUPTABLES_XML = new SingleFileKey("config/lookuptables/lookuptables.xml");
  public static final SingleDirKey DOCUMENT_TEMPLATES = new SingleDirKey("config/resources/doctemplates");
  public static final SingleDirKey EMAIL_TEMPLATES = new SingleDirKey("config/resources/emailtemplates");
  public static final SingleDirKey NOTE_TEMPLATES = new SingleDirKey("config/resources/notetemplates");
  /** The roles and role privileges import files (CSV, see ImportToolsImpl). */
  public static final SingleFileKey ROLES_FILE = new SingleFileKey("config/import/roles.csv");
  public static final SingleFileKey ROLE_PRIVILEGES_FILE = new SingleFileKey("config/import/roleprivileges.csv");
  /** The stylesheet that turns the PCF mapping's XML into CSV. */
  public static final SingleFileKey PCFTOCSV_XSL = new SingleFileKey("config/web/pcftocsv.xsl");
  /**
   * The types the external code generator writes beside those of the data model, one full name a
   * line. A module may hold it: where none does, its file is the first module's, which does not
   * exist.
   */
  public static final SingleFileKey EXTERNAL_TYPES_LST = new SingleFileKey("config/externaltypes.lst") {
    @Override
    public File getFile() {
      ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
      for (String module : access.getAllModuleNames()) {
        File file = new File(access.getModuleRoot(module), getPath());
        if (file.isFile()) {
          return file;
        }
      }
      return new File(access.getModuleRoot(access.getAllModuleNames().get(0)), getPath());
    }
  };
  /** The stylesheets that turn the data model mapping's and the typelist mapping's XML into one CSV file each. */
  public static final SingleFileKey DATA_MAPPING_TOGETHER = new SingleFileKey("config/datamapping/datamodelmapping-together.xsl",
      "com/elnovio/tools/dictionary/data/datamapping/datamodelmapping-together.xsl");
  public static final SingleFileKey TYPELIST_MAPPING_TOGETHER = new SingleFileKey("config/datamapping/typelistmapping-together.xsl",
      "com/elnovio/tools/dictionary/data/typelistmapping/typelistmapping-together.xsl");
  /** The rule sets (.grs) and their rules, below a folder named rules. */
  public static final VDirKey NEW_RULE_DIR = new VDirKey("config/rules");
  /** The display names of the entities (.en files). */
  public static final VDirKey DISPLAYNAMES = new VDirKey("config/displaynames");
  /** The workflow definitions (.xml files). */
  public static final VDirKey WORKFLOW_CONFIG_DIR = new VDirKey("config/workflow");
  /** The plugin registrations (.gwp files). */
  public static final VDirKey PLUGIN_REGISTRY_DIR = new VDirKey("config/plugin/registry");
  public static final SingleFileKey MESSAGING_CONFIG_XML = new SingleFileKey("config/messaging/messaging-config.xml");
  public static final SingleFileKey QUICKJUMP_XML_FILE = new SingleFileKey("config/web/quickjump.xml");
  /** The versioned integration schemas (.schema.json) and their mappings (.mapping.json). */
  public static final VDirKey JSON_SCHEMA_DIR_KEY = new VDirKey("config/integration/schemas");
  public static final VDirKey JSON_MAPPING_DIR_KEY = new VDirKey("config/integration/mappings");
  /** The REST APIs' Swagger documents (.swagger.yaml). */
  public static final VDirKey SWAGGER_DIR = new VDirKey("config/integration/apis");
  /**
   * The schemas the XSDs made of JSON schemas import (see JsonSchemaXsdWriter); the platform ships
   * them as class path resources of these paths.
   */
  public static final SingleFileKey GW_SCHEMA_ADDITIONS_XSD = new SingleFileKey("config/xsd/gw-schema-additions.xsd");
  public static final SingleFileKey GW_JSON_SCHEMA_ADDITIONS_XSD = new SingleFileKey("config/xsd/gw-json-schema-additions.xsd");
  /** The phone number metadata (in the XML format of libphonenumber's build) and the data made of it. */
  public static final SingleFileKey PHONE_METADATA_XML = new SingleFileKey("config/phone/metadata/PhoneNumberMetadata.xml");
  public static final SingleFileKey PHONE_METADATA_ALTERNATE_XML = new SingleFileKey("config/phone/metadata/PhoneNumberAlternateFormats.xml");
  public static final SingleFileKey PHONE_METADATA_SHORT_NUMBER_XML = new SingleFileKey("config/phone/metadata/ShortNumberMetadata.xml");
  public static final SingleFileKey PHONE_METADATA_XML_FOR_TEST = new SingleFileKey("config/phone/metadata/PhoneNumberMetadataForTesting.xml");
  public static final SingleDirKey PHONE_PROTOCOL_BUFFER_DATA = new SingleDirKey("config/phone/data");

  /**
   * The names the resource verifier does not report (types, files), and those of the Gx model
   * verifier, one a line ('#' starts a comment). Each file is optional: getFile gives null when no
   * module holds it.
   */
  public static final SingleFileKey VERIFY_RESOURCES_KNOWN_BREAKS = optionalFile("config/verify-resources-known-breaks.txt");
  public static final SingleFileKey VERIFY_RESOURCES_KNOWN_GX_BREAKS = optionalFile("config/verify-resources-known-gx-breaks.txt");

  /** A product's key class extends this one, so its keys include the platform's. */
  protected PLConfigResourceKeys() {
  }

  private static SingleFileKey optionalFile(String path) {
    return new SingleFileKey(path) {
      @Override
      public File getFile() {
        ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
        for (String module : access.getAllModuleNames()) {
          File file = new File(access.getModuleRoot(module), path);
          if (file.isFile()) {
            return file;
          }
        }
        return null;
      }
    };
  }
}
