/*
 * Generates wrapper classes from JSON schemas, choosing which schemas and which module from the
 * optional --module and --schemas values. runTool picks one of four modes from which options are
 * set: every module's codegen-schemas.txt, one module's list, an explicit list with no module
 * root, or an explicit list into a named module. Each mode reports failure through the shared
 * _foundErrors flag instead of stopping, and runTool throws once at the end if any step set it.
 * runTool creates the config access and schema cache that the helper methods use, so those helpers
 * are only valid once it has started.
 */
package com.elnovio.tools.json;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.codegen.SchemaWrappersGenerator;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

public class JsonSchemaWrapperCodegenTool extends ConfigToolMain implements ConfigTool {
  /**
   * Name of the per-module file, under the module's JSON schema directory, that lists the schema
   * names to generate.
   */
  public static final String SCHEMAS_LIST_FILE = "codegen-schemas.txt";

  public static void main(String[] args) throws Throwable {
    new JsonSchemaWrapperCodegenTool().execute(args);
  }

  @Override
  public String getLongName() {
    return "Json Schema Wrapper Code Generator Tool";
  }

  @Override
  protected ConfigTool createTool(final CommandLine cmdLine) {
    _moduleName = cmdLine.getOptionValue(MODULE.getOpt());
    _schemas = cmdLine.getOptionValue(SCHEMAS.getOpt());
    return this;
  }

  @Override
  protected String getShortName() {
    return "JsonSchemaWrapperCodegen";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(MODULE);
    options.addOption(SCHEMAS);
  }

  @Override
  public void runTool() throws Exception {
    // Each run starts with a new schema cache and a cleared error flag, so a second runTool call
    // on the same instance does not inherit earlier results.
    _cfa = ConfigFileAccess.INSTANCE.get();
    _schemaCache = new JsonSchemaCacheImpl();
    _foundErrors = false;
    // An unknown module name is reported before any generation and blocks all four modes; with no
    // --module this check is skipped.
    if (_moduleName != null && !_cfa.getAllModuleNames().contains(_moduleName)) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.error("The --module option specified an invalid module name '" + _moduleName + "'");
      _foundErrors = true;
    } else if (_moduleName == null && _schemas == null) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Generating jsonschema wrapper classes for all modules");
      generateAllSchemas();
    } else if (_moduleName != null && _schemas == null) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Generating jsonschema wrapper classes module " + _moduleName);
      generateSingleModule();
    } else if (_moduleName == null && _schemas != null) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Generating jsonschema wrapper classes for schemas " + _schemas);
      generateListedSchemas();
    } else {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.info("Generating jsonschema wrapper classes for schemas " + _schemas + " into module " + _moduleName);
      generateListedSchemasInSpecificModule();
    }

    if (_foundErrors) {
      throw new Exception("Errors occurred during schema wrapper generation, see log messages for details");
    }
  }

  private void generateAllSchemas() {
    // One generator collects the lists of every module and generates them in a single pass, unlike
    // the single-module mode, which makes one static call.
    SchemaWrappersGenerator schemaWrappersGenerator = SchemaWrappersGenerator.createSchemaWrappersGenerator(
      _schemaCache::getSchemaWithValidation, true);
    for (String moduleName : _cfa.getAllModuleNames()) {
      File moduleRootDir = _cfa.getModuleRoot(moduleName);
      File codegenList = codegenListFile(moduleRootDir);
      // Modules without a codegen-schemas.txt contribute nothing and are not an error.
      if (codegenList.exists()) {
        schemaWrappersGenerator.recordSchemasToGenerateForModule(readSchemaNames(codegenList), moduleRootDir);
      }
    }
    if (!schemaWrappersGenerator.generateSchemaWrappers()) {
      _foundErrors = true;
    }
  }

  private void generateSingleModule() {
    File moduleRootDir = _cfa.getModuleRoot(_moduleName);
    File codegenList = codegenListFile(moduleRootDir);
    // A module with no list file only produces a warning, so this mode can finish without
    // generating anything and without failing.
    if (!codegenList.exists()) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.warn("The --module option specified a module name '" + _moduleName + "' that has no codegen-schemas.txt file, so nothing will be generated");
    } else if (!SchemaWrappersGenerator.generateAllSchemaWrappersForModule(_schemaCache::getSchemaWithValidation, readSchemaNames(codegenList), moduleRootDir, true)) {
      _foundErrors = true;
    }
  }

  private void generateListedSchemas() {
    // Passes null as the module root, so no module directory is chosen here for the output.
    if (!SchemaWrappersGenerator.generateAllSchemaWrappersForModule(_schemaCache::getSchemaWithValidation, splitSchemasArg(_schemas), null, false)) {
      _foundErrors = true;
    }
  }

  private void generateListedSchemasInSpecificModule() {
    if (!SchemaWrappersGenerator.generateAllSchemaWrappersForModule(_schemaCache::getSchemaWithValidation, splitSchemasArg(_schemas), _cfa.getModuleRoot(_moduleName), false)) {
      _foundErrors = true;
    }
  }

  @NotNull
  private File codegenListFile(@NotNull File moduleRootDir) {
    // For a module root R the list is read from R/<schema dir path>/codegen-schemas.txt, where the
    // schema dir path comes from the JSON schema resource key.
    return new File(moduleRootDir, PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getPath() + "/" + SCHEMAS_LIST_FILE);
  }

  @NotNull
  private List<String> splitSchemasArg(@NotNull String schemasArg) {
    // Splits on commas and trims each piece: " a, b ,c" gives [a, b, c]; "a,,b" keeps an empty
    // entry between them, while trailing commas yield no entries because String.split drops
    // trailing empty strings.
    List<String> schemas = new ArrayList<>();
    for (String s : schemasArg.split(",")) {
      schemas.add(s.trim());
    }
    return schemas;
  }

  @NotNull
  private List<String> readSchemaNames(@NotNull File codegenList) {
    List<String> schemaNames = new ArrayList<>();
    try {
      FileUtil.readLines(codegenList, line -> {
        // Comment lines are those whose first non-blank characters are # or //, such as "  # old".
        // A comment after a name, as in "foo # x", is not stripped, and the whole trimmed line is
        // kept; blank lines are skipped after trimming.
        if (!_comment.matcher(line).matches()) {
          line = line.trim();
          if (!line.isEmpty()) {
            schemaNames.add(line);
          }
        }
        return true;
      });
    } catch (IOException e) {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.error("Error reading " + codegenList.getAbsolutePath(), e);
      _foundErrors = true;
    }
    return schemaNames;
  }

  private static final Option MODULE;
  private static final Option SCHEMAS;

  private static final Pattern _comment;

  private String _moduleName;
  private String _schemas;
  private IConfigFileAccess _cfa;
  private JsonSchemaCacheImpl _schemaCache;
  private boolean _foundErrors;

  static {
    OptionBuilder.withType(String.class);
    OptionBuilder.withArgName("moduleName");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Specifies a specific module to generate schemas for.  If --schemas is not specified, the schemas listed " +
      "in the module's " + SCHEMAS_LIST_FILE + " file will be generated");
    MODULE = OptionBuilder.create("module");

    OptionBuilder.withType(String.class);
    OptionBuilder.withArgName("schemaList");
    OptionBuilder.hasArg();
    OptionBuilder
      .withDescription("Specifies a comma-separated list of schemas to codegen.  If --module is specified, the schemas will be generated in the " +
        "specified module, otherwise they will be generated in the module that contains the schema.json file");
    SCHEMAS = OptionBuilder.create("schemas");

    _comment = Pattern.compile("\\s*(?:#|//).*");
  }
}
