/*
 * Generates external schema files from the configured JSON schemas and Swagger documents, writing
 * each as JSON and as XSD into an output directory. createTool reads the command line into fields,
 * and runTool hands them to runWithOptions. runWithOptions either walks both schema directories or
 * processes a named list of FQNs plus the imports they report through a queue. Each file is loaded
 * and validated through the shared schema caches, then writeSchemaHelper dispatches to the JSON,
 * Swagger and XSD writers. Load, validation and write failures are gathered in _errors while
 * counters tally outcomes, the run throws once at the end if any error was recorded, and system
 * XSDs needed by generated XSDs are copied after all schemas are written.
 */
package com.elnovio.tools.externalschemagen;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.commons.metadata.i18n.NoCurrentLocaleProvider;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.base.BaseJsonParseObject;
import com.elnovio.pl.json.base.LoadedJsonDocument;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.JsonSchemaWriter;
import com.elnovio.pl.json.schema.JsonSchemaXsdWriter;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.swagger.SwaggerSchemaCacheImpl;
import com.elnovio.pl.rest.swagger.SwaggerSchemaWriter;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;
import com.elnovio.tools.typesystem.ResourceVerifierMain;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.api.system.server.Runlevel;
import gw.logging.LogLevel;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.FileUtil;
import gw.xml.XmlException;
import gw.xml.XmlSerializationOptions;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Exports JSON schemas and Swagger documents as external JSON and XSD schema files.
 */
public class ExternalSchemaGeneratorTool extends ConfigToolMain implements ConfigTool {

  /**
   * System property that turns off inlining of imports.
   */
  private static final String NO_INLINE_IMPORTS_PROPERTY_NAME = "gw.unsupported.schema-generation.no-inline-imports";
  //provider parameters
  /**
   * Parameter indicating the output root directory.
   */
  private static final Option OUTPUT_ROOT;

  /**
   * Parameter listing the schema FQNs to process, comma separated.
   */
  private static final Option SCHEMAS;

  //tool parameters
  private String _outputRoot;
  /**
   * writeSchemaHelper reads null as true for JSON alias maps, the XSD path ignores it, and
   * writeSwaggerSchemaJson passes it on unconverted.
   */
  private Boolean _inlineImports; // if null, then choose sensible default based on type and format

  //utility parameters
  private List<String> _errors = new ArrayList<>();
  /**
   * Set by runWithOptions; every message of a run, including the final summaries, goes here.
   */
  private Logger _logger;
  /**
   * Taken from PLDependencies by initSchemaCachesIfNecessary and used both to load schemas and to
   * resolve imported ones while writing.
   */
  private JsonSchemaCacheImpl _jsonSchemaCache;
  private SwaggerSchemaCacheImpl _swaggerSchemaCache;
  private SchemaDefinitionAliasMapsManager _schemaDefinitionAliasMapsManager;
  private File _externalOutputDir;
  /**
   * Schema files, keyed by file name and package, that both load methods skip without error.
   */
  private Set<String> _knownBreaks;

  //counters
  private int _jsonExportSuccessCount = 0;
  private int _jsonExportFailureCount = 0;
  private int _swaggerExportSuccessCount = 0;
  private int _swaggerExportFailureCount = 0;
  private int _xsdExportSuccessCount = 0;
  private int _xsdExportFailureCount = 0;
  private int _swaggerXsdExportSuccessCount = 0;
  private int _swaggerXsdExportFailureCount = 0;

  //  Fully qualified names of designated JSON schemas supplied by the caller.  May be null or empty if none
  //  were provided.
  private List<String> _directSchemaFQNs;

  /**
   * System XSDs that generated XSDs depend on; a LinkedHashSet so each is copied once, in
   * first-request order.
   */
  private final Set<ConfigResourceKey> _requiredSystemXsds = new LinkedHashSet<>();

  static {
    // OptionBuilder keeps its settings in static state that create consumes, so each group of
    // with, has and is calls must come directly before the create call it configures; outputRoot
    // is required and takes one string argument.
    OptionBuilder.withType(String.class);
    OptionBuilder.hasArg(true);
    OptionBuilder.isRequired(true);
    OptionBuilder.withDescription("output directory");
    OUTPUT_ROOT = OptionBuilder.create("outputRoot");

    // The schemas option is optional; when it is absent, _directSchemaFQNs stays null and
    // runWithOptions writes every schema.
    OptionBuilder.withType(String.class);
    OptionBuilder.hasArg(true);
    OptionBuilder.isRequired(false);
    OptionBuilder.withDescription("comma separated list of schema FQNs");
    SCHEMAS = OptionBuilder.create("schemas");
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    // Requests Runlevel.NONE; initSchemaCachesIfNecessary starts the schema caches itself when
    // PLDependencies has none.
    return Runlevel.NONE;
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine) {
    NoCurrentLocaleProvider.init();
    _outputRoot = cmdLine.getOptionValue(OUTPUT_ROOT.getOpt());
    //  Inlining imports is the default.
    _inlineImports = (System.getProperty(NO_INLINE_IMPORTS_PROPERTY_NAME) == null) ? null : Boolean.FALSE;
    //  If the caller supplied a specific set of schemas to process, parse those values out of the command line.
    if (cmdLine.hasOption(SCHEMAS.getOpt())) {
      // Only the whole value is trimmed before splitting, so "  a.b,c.d " gives ["a.b", "c.d"],
      // but "a.b, c.d" keeps the leading space in " c.d" and "a,,b" yields an empty FQN;
      // Arrays.asList returns a fixed-size list.
      _directSchemaFQNs = Arrays.asList(cmdLine.getOptionValue(SCHEMAS.getOpt()).trim().split(","));
    }
    // Returns this instance, so runTool later reads the fields set here.
    return this;
  }

  @Override
  protected String getShortName() {
    return "ExternalSchemaGeneratorTool";
  }

  @Override
  public void runTool() throws Exception {
    File outputRoot = new File(_outputRoot);
    // Logs under the TOOLS category, which differs from both JSON config categories, so
    // runWithOptions silences both of them for the run.
    runWithOptions(_inlineImports, PLLoggerCategory.TOOLS, outputRoot, _directSchemaFQNs);
  }

  /**
   * Which outputs to produce for a schema, where ALL means both JSON and XSD; writeSchemaFromFQN
   * also records it per FQN, merging two different single formats into ALL.
   */
  private enum Format {
    ALL,
    JSON,
    XSD
  }

  /**
   * Queue entry pairing a referenced schema FQN with the format that still has to be written for
   * it.
   */
  private class SchemaInfo {
    String _fqn;
    Format _format;

    SchemaInfo(String fqn, Format format) {
      _fqn = fqn;
      _format = format;
    }
  }

  /**
   * Runs one generation pass; callers other than runTool can supply their own inline setting,
   * logger and FQN list, which replace the fields set by createTool. _errors and the counters are
   * not reset here, so a second call on the same instance starts from the previous totals.
   */
  void runWithOptions(Boolean inline, Logger logger, File externalOutputdir, List<String> directSchemaFQNs) throws IOException {
    // Caches come first because the alias maps manager and both load methods read them.
    initSchemaCachesIfNecessary();
    _inlineImports = inline;
    _directSchemaFQNs = directSchemaFQNs;
    _logger = logger;
    LogLevel oldJsonMappingLogLevel = null;
    LogLevel oldJsonSchemaLogLevel = null;
    // Silences the JSON mapping and schema config loggers while schemas load, unless the caller
    // chose one of them as its own logger; the old level is kept so the finally block can restore
    // it, and a null old level means nothing was changed.
    if (_logger != PLLoggerCategory.JSON_MAPPING_CONFIG) {
      oldJsonMappingLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_MAPPING_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, LogLevel.OFF);
    }
    if (_logger != PLLoggerCategory.JSON_SCHEMA_CONFIG) {
      oldJsonSchemaLogLevel = LoggingSystemProvider.get().getLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG);
      LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, LogLevel.OFF);
    }
    try {
      _externalOutputDir = externalOutputdir;
      // Copied into a HashSet so the per-file checks in loadJsonSchema and loadSwaggerSchema are
      // lookups by file name and package.
      _knownBreaks = new HashSet<>(ResourceVerifierMain.getKnownBreaks());
      _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.Initialized", getShortName()));

      // Creates the directory before any writer opens files inside it.
      createOutputDir();

      _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.Starting", getShortName(), externalOutputdir.getPath()));
      _logger.info("================================================================================");

      //  Check the list of direct schema FQNs.
      if (_directSchemaFQNs == null || _directSchemaFQNs.isEmpty()) {
        //  Process everything!
        writeAllSchemas();
      } else {
        //  Process just the named schemas.
        List<SchemaInfo> referencedJsonSchemasToProcess = new LinkedList<>();
        // Every reference reported by a writer is appended to the queue; duplicates are allowed
        // here because writeSchemaFromFQN skips an FQN already recorded with that format.
        BiConsumer<String, Format> referencedJsonSchemaInfoProcessor = (fqn, format) -> referencedJsonSchemasToProcess.add(new SchemaInfo(fqn, format));
        // Maps each FQN to the format written so far, which stops the loop below from revisiting
        // schemas: with inlining off, if A imports B and B imports A, A (ALL) queues B (JSON), B
        // queues A (JSON), and A returns at once because ALL covers JSON.
        Map<String, Format> schemasProcessed = new HashMap<>();
        //  First process the direct list.
        for (String directSchemaFQN : _directSchemaFQNs) {
          writeSchemaFromFQN(directSchemaFQN, Format.ALL, schemasProcessed, referencedJsonSchemaInfoProcessor);
        }
        //  Then process any directly referenced JSON schemas.
        while (!referencedJsonSchemasToProcess.isEmpty()) {
          // Breadth-first: removes the oldest entry while writing it may append more; the loop
          // ends once no new FQN and format pair appears.
          SchemaInfo referencedSchemaInfo = referencedJsonSchemasToProcess.remove(0);
          writeSchemaFromFQN(referencedSchemaInfo._fqn, referencedSchemaInfo._format, schemasProcessed, referencedJsonSchemaInfoProcessor);
        }
      }
      //After all schemas are generated, we can copy the required system XSDs to the output directory
      _requiredSystemXsds.forEach(this::copySystemSchema);
      // All collected errors are thrown together, so one bad schema does not stop the rest; the
      // finally block still logs the counts.
      if (!_errors.isEmpty()) {
        throw new RuntimeException(_errors.toString());
      }
    }
    //cleanup:
    finally {
      // Cleared so the next run on this instance collects its own system XSD requirements.
      _requiredSystemXsds.clear();

      // Success and failure summaries are independent, so a partly failed run logs both lines.
      if (_jsonExportSuccessCount > 0 || _xsdExportSuccessCount > 0
          || _swaggerExportSuccessCount > 0 || _swaggerXsdExportSuccessCount > 0) {
        _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.Done", getShortName(),
            _jsonExportSuccessCount, _xsdExportSuccessCount, _swaggerExportSuccessCount, _swaggerXsdExportSuccessCount));
      }
      if (_jsonExportFailureCount > 0 || _xsdExportFailureCount > 0
          || _swaggerExportFailureCount > 0 || _swaggerXsdExportFailureCount > 0) {
        _logger.error(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Done", getShortName(),
            _jsonExportFailureCount, _xsdExportFailureCount, _swaggerExportFailureCount, _swaggerXsdExportFailureCount));
      }
      _logger.info("================================================================================\n");
      // Restores only the levels that were switched off above.
      if (oldJsonMappingLogLevel != null) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_MAPPING_CONFIG, oldJsonMappingLogLevel);
      }
      if (oldJsonSchemaLogLevel != null) {
        LoggingSystemProvider.get().setLevel(PLLoggerCategory.JSON_SCHEMA_CONFIG, oldJsonSchemaLogLevel);
      }
    }
  }

  private void initSchemaCachesIfNecessary() {
    // Reuses the caches registered in PLDependencies when present; otherwise init is called and
    // the registry is read again, and a second null is an error.
    _jsonSchemaCache = (JsonSchemaCacheImpl) PLDependencies.getJsonSchemaCache();
    if (_jsonSchemaCache == null) {
      JsonSchemaCacheImpl.init();
      _jsonSchemaCache = (JsonSchemaCacheImpl) PLDependencies.getJsonSchemaCache();
    }

    _swaggerSchemaCache = (SwaggerSchemaCacheImpl) PLDependencies.getSwaggerSchemaCache();
    if (_swaggerSchemaCache == null) {
      SwaggerSchemaCacheImpl.init();
      _swaggerSchemaCache = (SwaggerSchemaCacheImpl) PLDependencies.getSwaggerSchemaCache();
    }

    if ((_jsonSchemaCache == null) || (_swaggerSchemaCache == null)) {
      throw new IllegalStateException(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.CacheInitializationFailure", getShortName()));
    }
    //  We need this even if we aren't exporting JSON, to build aliased XSDs.
    if (_schemaDefinitionAliasMapsManager == null) {
      // Created once per instance and kept across runs; it resolves imported schemas through the
      // JSON cache.
      _schemaDefinitionAliasMapsManager = new SchemaDefinitionAliasMapsManager(_jsonSchemaCache::getSchemaWithValidation);
    }
  }


  private void createOutputDir() throws IOException {
    // mkdirs also creates missing parents; the IOException is raised only when the directory is
    // absent and could not be made.
    if (!_externalOutputDir.exists() && !_externalOutputDir.mkdirs()) {
      throw new IOException(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.CreateOutputDir", getShortName(), _externalOutputDir.getAbsolutePath()));
    }
  }

  private void copySystemSchema(@NotNull ConfigResourceKey sourceSystemXsdKey) {
    // The copy keeps the resource key's name and is placed directly in the output root.
    File destinationSchemaFile = new File(_externalOutputDir, sourceSystemXsdKey.getName());
    // Reads the XSD resource by its key path relative to this class; try-with-resources closes the
    // stream.
    try (InputStream sourceInputStream = FileUtil.getFileStream(ExternalSchemaGeneratorTool.class, sourceSystemXsdKey.getPath())) {
      FileUtil.copyBinaryFile(sourceInputStream, destinationSchemaFile);
      _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.CopySystemSchema", sourceSystemXsdKey.getPath(), destinationSchemaFile));
    } catch (IOException e) {
      // A copy failure is only logged, not added to _errors, so it does not make runWithOptions
      // throw.
      _logger.error(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.CopySystemSchema", sourceSystemXsdKey, destinationSchemaFile, e.getLocalizedMessage()));
    }
  }

  @Override
  public String getLongName() {
    return getClass().getName();
  }

  public static void main(String[] args) throws Throwable {
    new ExternalSchemaGeneratorTool().execute(args);

  }

  @Override
  protected void addOptions(Options options) {
    // Registers both options so the command line parser accepts them and enforces that outputRoot
    // is present.
    options.addOption(OUTPUT_ROOT);
    options.addOption(SCHEMAS);
  }

  /**
   * Write the (potentially new) schema with the matching FQN.
   *
   * @param fqn                          The FQN
   * @param formatToWrite                The format to write.
   * @param schemasProcessed             The cumulative list of schemas that have been processed.
   * @param referencedSchemaFQNConsumer  The consumer for any schemas referenced by the current schema being
   *                                     processed.
   */
  private void writeSchemaFromFQN(String fqn, Format formatToWrite, Map<String, Format> schemasProcessed, BiConsumer<String, Format> referencedSchemaFQNConsumer) {
    // Skips the FQN when the recorded format already covers the request: recorded JSON skips a
    // JSON request and recorded ALL skips anything, but recorded JSON with an XSD request goes on
    // and afterwards records ALL.
    Format formatAlreadyWritten = schemasProcessed.get(fqn);
    if (formatAlreadyWritten != null && (formatAlreadyWritten == formatToWrite || formatAlreadyWritten == Format.ALL)) {
      //  This schema has already been loaded and exported in our required format.
      return;
    }
    try {
      // An FQN may have a JSON schema file, a Swagger file, both or neither; each existing one is
      // loaded and written in the requested format.
      File jsonSchemaFile = JsonFileUtil.getFileForSchema(fqn);
      if (jsonSchemaFile.exists()) {
        loadJsonSchema(jsonSchemaFile, formatToWrite, referencedSchemaFQNConsumer);
      }
      File swaggerSchemaFile = JsonFileUtil.getFileForSwaggerSchema(fqn);
      if (swaggerSchemaFile.exists()) {
        loadSwaggerSchema(swaggerSchemaFile, formatToWrite, referencedSchemaFQNConsumer);
      }
      // Recorded even when loading failed inside the load methods, since those report into _errors
      // instead of throwing, so a failed schema is not retried in this run.
      schemasProcessed.put(fqn, (formatAlreadyWritten == null) ? formatToWrite : Format.ALL);
      // Neither file existing is an error, though the FQN is still marked as processed above.
      if (!jsonSchemaFile.exists() && !swaggerSchemaFile.exists()) {
        _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.NoFilesFound",
            jsonSchemaFile.getAbsolutePath(), swaggerSchemaFile.getAbsolutePath()));
      }
    } catch (Exception e) {
      // Any exception raised while resolving the files is recorded against the FQN, and the run
      // goes on.
      _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.CannotConstructFileFrom", fqn, e.getMessage()));
    }
  }

  private void writeAllSchemas() {
    // Visits every file in the JSON schema tree ending in .schema.json and every file in the
    // Swagger tree ending in .swagger.yaml, each with Format.ALL; referenced FQNs are dropped
    // because the walk itself reaches each matching file.
    VirtualDirectory jsonSchemaDir = PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getDir();
    jsonSchemaDir.eachFileInTree(f -> {
      if (f.getName().endsWith(".schema.json")) {
        loadJsonSchema(f, Format.ALL, (fqn, format) -> { /* ignored */ });
      }
    });

    VirtualDirectory swaggerSchemaDir = PLConfigResourceKeys.SWAGGER_DIR.getDir();
    swaggerSchemaDir.eachFileInTree(f -> {
      if (f.getName().endsWith(".swagger.yaml")) {
        loadSwaggerSchema(f, Format.ALL, (fqn, format) -> { /* ignored */ });
      }
    });
  }

  private void loadJsonSchema(File file, Format formatToWrite, BiConsumer<String, Format> referencedSchemaInfoConsumer) {

    // Files listed as known breaks are skipped silently, with no error and no count.
    if (_knownBreaks.contains(JsonFileUtil.getFileNameAndPackage(file))) {
      return;
    }

    //  Determine what FQN we're being asked to generate schemas for.
    final JsonSchemaImpl jsonSchema;

    try {
      // The file only supplies the FQN; the parsed schema and its validation result come from the
      // cache lookup by that FQN.
      String jsonSchemaFQN = JsonFileUtil.getFullyQualifiedNameFromFile(file);

      JsonSchemaWithValidation jsonSchemaWithValidation = _jsonSchemaCache.getSchemaWithValidation(jsonSchemaFQN);
      jsonSchema = jsonSchemaWithValidation.getBase();
      // A missing base schema is reported as not found, and nothing is written.
      if (jsonSchema == null) {
        _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.NotFound", file));
        return;
      }
      JsonValidationResult validationResult = jsonSchemaWithValidation.getValidationResult();
      logValidationIssues(validationResult);
      // Every issue is logged, but only Error severity blocks writing; a schema with only warnings
      // is still exported.
      if (validationResult.hasIssues(JsonValidationIssueSeverity.Error)) {
        _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.ValidationSummary", file));
        return;
      }
    } catch (Throwable e) {
      // Catching Throwable keeps one broken schema from ending the walk or the queue; the stack
      // trace is logged only at debug level.
      _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Load", file, e.getMessage()));
      if (_logger.isDebugEnabled()) {
        _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Load", file, e.getMessage()), e);
      }
      return;
    }

    // Called outside the try so that write failures are counted by writeSchemaHelper instead of
    // being reported as load errors.
    writeSchemaHelper(file, jsonSchema, formatToWrite, referencedSchemaInfoConsumer);
  }

  private void loadSwaggerSchema(File file, Format formatToWrite, BiConsumer<String, Format> referencedSchemaInfoConsumer) {

    if (_knownBreaks.contains(JsonFileUtil.getFileNameAndPackage(file))) {
      return;
    }

    final LoadedJsonDocument<SwaggerDocument> swaggerJsonDocument;
    try {
      String fileFQN = JsonFileUtil.getFullyQualifiedNameFromFile(file);
      // Unlike the JSON path, a null document rather than a null base means not found.
      swaggerJsonDocument = _swaggerSchemaCache.getValidatedSchema(fileFQN);
      if (swaggerJsonDocument == null) {
        _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.NotFound", file));
        return;
      }
      // Copies the document's issues into a new JsonValidationResult so the same logging and
      // hasIssues check apply as for JSON schemas.
      JsonValidationResult validationResult = new JsonValidationResult();
      validationResult.addAllIssues(swaggerJsonDocument.getValidationResult().getIssues());
      logValidationIssues(validationResult);
      if (validationResult.hasIssues(JsonValidationIssueSeverity.Error)) {
        _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.ValidationSummary", file));
        return;
      }
    } catch (Throwable e) {
      _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Load", file, e.getMessage()));
      if (_logger.isDebugEnabled()) {
        _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Load", file, e.getMessage()), e);
      }
      return;
    }

    // Passes the parsed SwaggerDocument, which writeSchemaHelper recognises by its type.
    writeSchemaHelper(file, swaggerJsonDocument.getDocument(), formatToWrite, referencedSchemaInfoConsumer);
  }


  /**
   * Logs each issue at the level of its severity, falling back to debug when that level is off;
   * any severity other than Error and Warning is logged as info.
   */
  private void logValidationIssues(JsonValidationResult validationResult) {
    validationResult.getIssues().forEach(i -> {
      JsonValidationIssueSeverity severity = i.getSeverity();
      String msg = i.localizeMessageWithLocation();
      if (severity == JsonValidationIssueSeverity.Error) {
        if (_logger.isErrorEnabled()) {
          _logger.error(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Validation", msg));
        } else if (_logger.isDebugEnabled()) {
          _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Validation", msg));
        }

      } else if (severity == JsonValidationIssueSeverity.Warning) {
        if (_logger.isWarnEnabled()) {
          _logger.warn(DisplayKey.get("Tools.ExternalSchemaGenerator.Warning.Validation", msg));
        } else if (_logger.isDebugEnabled()) {
          _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Warning.Validation", msg));
        }
      } else {
        if (_logger.isInfoEnabled()) {
          _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.Validation", msg));
        } else if (_logger.isDebugEnabled()) {
          _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.Validation", msg));
        }
      }
    });
  }

  /**
   * Writes one loaded JSON schema or Swagger document in the requested formats. The JSON and XSD
   * parts are tried separately, so a failed JSON write still lets the XSD be attempted, and each
   * part that runs bumps one counter matching the schema kind and format.
   */
  private void writeSchemaHelper(File file, BaseJsonParseObject schema, Format formatToWrite, BiConsumer<String, Format> referencedSchemaInfoConsumer) {
    JsonSchemaImpl jsonSchema = null;
    SwaggerDocument swaggerSchema = null;
    if (schema instanceof JsonSchemaImpl) {
      jsonSchema = (JsonSchemaImpl) schema;
    } else if (schema instanceof SwaggerDocument) {
      swaggerSchema = (SwaggerDocument) schema;
    } else {
      // Only the two types produced by the load methods are accepted.
      throw new IllegalStateException("invalid schema object");
    }

    // A null _inlineImports counts as true, so JSON uses alias maps unless inlining was turned
    // off: null gives true, FALSE gives false.
    boolean useDefinitionAliasMapForJSON = Optional.ofNullable(_inlineImports).orElse(true);
    boolean useDefinitionAliasMapForXSD = true; // always use aliased names for XSDs

    // for JSON --> will need alias map
    if (formatToWrite == Format.ALL || formatToWrite == Format.JSON) {
      if (jsonSchema != null) {
        if (useDefinitionAliasMapForJSON || useDefinitionAliasMapForXSD) {
          // Fills the alias maps for this schema before writeJsonSchemaJson and, under Format.ALL,
          // writeJsonSchemaXsd read them.
          _schemaDefinitionAliasMapsManager.populate(jsonSchema, useDefinitionAliasMapForJSON, useDefinitionAliasMapForXSD);
        }
        try {
          writeJsonSchemaJson(jsonSchema, useDefinitionAliasMapForJSON, referencedSchemaInfoConsumer);
          _jsonExportSuccessCount++;
        } catch (Throwable e) {
          _jsonExportFailureCount++;
          handleException(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Type.Json"),
              jsonSchema.getFullyQualifiedName(), e);
        }
      } else {
        try {
          // Swagger JSON goes through SwaggerSchemaWriter, which receives the alias maps manager
          // and the raw _inlineImports.
          writeSwaggerSchemaJson(swaggerSchema);
          _swaggerExportSuccessCount++;
        } catch (Throwable e) {
          _swaggerExportFailureCount++;
          handleException(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Type.Swagger"),
              swaggerSchema.getFullyQualifiedName(), e);
        }
      }
    }

    // for XSDs --> always generate XSD with alias maps and handle inlining or not just for imports.
    if (formatToWrite == Format.ALL || formatToWrite == Format.XSD) {
      try {
        if (jsonSchema != null) {
          writeJsonSchemaXsd(jsonSchema, useDefinitionAliasMapForXSD, referencedSchemaInfoConsumer);
          _xsdExportSuccessCount++;
        } else {
          //Wrap the swagger document in a JSON schema so it can be written as an XSD.
          JsonSchemaImpl wrapperJsonSchemaForSwagger = SwaggerSchemaWriter.createWrapperJsonSchemaForSwagger(swaggerSchema, _jsonSchemaCache::getSchemaWithValidation);
          // Alias maps are filled for the wrapper here, because it is created in this branch and
          // has not passed through the JSON branch.
          _schemaDefinitionAliasMapsManager.populate(wrapperJsonSchemaForSwagger, useDefinitionAliasMapForJSON, useDefinitionAliasMapForXSD);
          writeJsonSchemaXsd(wrapperJsonSchemaForSwagger, useDefinitionAliasMapForXSD, referencedSchemaInfoConsumer);
          _swaggerXsdExportSuccessCount++;
        }
      } catch (Throwable e) {
        // The failure counter and FQN follow the schema kind, as for the successes above.
        String schemaFQN;
        if (jsonSchema != null) {
          _xsdExportFailureCount++;
          schemaFQN = jsonSchema.getFullyQualifiedName();
        } else {
          _swaggerXsdExportFailureCount++;
          schemaFQN = swaggerSchema.getFullyQualifiedName();
        }

        // Peels wrappers off the error; an InvocationTargetException whose cause is an
        // XmlException is replaced by that cause, so XML failures raised through reflection are
        // still reported as XML issues.
        Throwable unwrappedException = ExceptionUtil.unwrapException(e);
        if (unwrappedException instanceof InvocationTargetException) {
          Throwable cause = unwrappedException.getCause();
          if (cause != null && cause instanceof XmlException) {
            unwrappedException = cause;
          }
        }

        // XML errors log each cause message separately under the schema FQN and add a validation
        // summary naming the file; any other error is recorded through handleException.
        if (unwrappedException instanceof XmlException) {
          ExceptionUtil.getCausesStrings(unwrappedException).forEach((s) -> {
            _logger.error(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Load", schemaFQN, s));
          });
          _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.ValidationSummary", file));
        } else {
          handleException(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Type.XSD"),
              schemaFQN, e);
        }
      }
    }
  }

  /**
   * Records a write failure naming the export type, FQN and exception text in _errors; the full
   * stack trace is logged only at debug level.
   */
  private void handleException(String exportType, String fqn, Throwable e) {
    _errors.add(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Write", exportType, fqn, e.toString()));
    if (_logger.isDebugEnabled()) {
      _logger.debug(DisplayKey.get("Tools.ExternalSchemaGenerator.Error.Write", exportType, fqn, e.toString()), e);
    }
  }

  private void writeJsonSchemaJson(@NotNull JsonSchemaImpl jsonSchema, boolean useDefinitionAliasMap, @NotNull BiConsumer<String, Format> referencedSchemaInfoConsumer) throws IOException {
    // With an alias map, the writer gets the map built by populate; without one, it gets only the
    // schema and the cache lookup.
    ObjectNode jsonNode = (useDefinitionAliasMap) ? new JsonSchemaWriter(
        _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForJSON(jsonSchema),
        jsonSchema,
        _jsonSchemaCache::getSchemaWithValidation
    ).writeSchema()
        : new JsonSchemaWriter(jsonSchema, _jsonSchemaCache::getSchemaWithValidation).writeSchema();

    // The name is the FQN built from the schema's name and version plus .schema.json, placed
    // directly under the output root.
    File jsonFile = new File(
        _externalOutputDir,
        JsonFileUtil.getFullyQualifiedName(jsonSchema.getName(), jsonSchema.getVersion()) + ".schema.json"
    );

    // Uses the shared standard ObjectMapper with pretty printing; writeValue replaces any existing
    // file.
    JsonUtils.getStandardObjectMapper().writer()
        .withDefaultPrettyPrinter()
        .writeValue(jsonFile, jsonNode);

    _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.CreateSchema", jsonFile));
    // Imported schemas are queued only when no alias map was used, that is when inlining is off,
    // and each is to be written as JSON only.
    if (!useDefinitionAliasMap) {
      jsonSchema.getImportFQNs().values().forEach((fqn) -> {
        referencedSchemaInfoConsumer.accept(fqn, Format.JSON);
      });
    }
  }


  private void writeJsonSchemaXsd(@NotNull JsonSchemaImpl jsonSchema, boolean useDefinitionAliasMap, @NotNull BiConsumer<String, Format> referencedSchemaInfoConsumer) throws IOException {
    // A null alias map is passed when aliasing is off.
    JsonSchemaXsdWriter jsonSchemaXsdWriter = new JsonSchemaXsdWriter(
        jsonSchema,
        (useDefinitionAliasMap) ? _schemaDefinitionAliasMapsManager.getDefinitionAliasMapForXSD(jsonSchema) : null
    );
    Schema xsdNode = jsonSchemaXsdWriter.writeSchemaXsd();

    // The writer reports which system XSDs its output depends on; they are collected here and
    // copied by runWithOptions once all schemas are done.
    if (jsonSchemaXsdWriter.requiresGwStandardXSD()) {
      _requiredSystemXsds.add(PLConfigResourceKeys.GW_SCHEMA_ADDITIONS_XSD);
    }
    if (jsonSchemaXsdWriter.requiresGwJsonXSD()) {
      _requiredSystemXsds.add(PLConfigResourceKeys.GW_JSON_SCHEMA_ADDITIONS_XSD);
    }

    // The file name, including the package, comes from JsonFileUtil for this schema.
    File xsdFile = new File(
        _externalOutputDir,
        JsonFileUtil.getJsonSchemaXSDFileNameWithPackage(jsonSchema)
    );

    // Pretty output with one attribute per line, indented once, elements left in their given
    // order, and validation during writing.
    XmlSerializationOptions options = new XmlSerializationOptions();
    options.setSort(false);
    options.setPretty(true);
    options.setAttributeNewLine(true);
    options.setAttributeIndent(1);
    options.setValidate(true);

    // The stream is closed even if writeTo throws, and the exception still reaches
    // writeSchemaHelper.
    try (FileOutputStream xsdOutputStream = new FileOutputStream(xsdFile)) {
      xsdNode.writeTo(
          xsdOutputStream,
          options
      );
    }
    _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.CreateSchema", xsdFile));
    // As for JSON, imports are queued only when no alias map was used, here to be written as XSD
    // only.
    if (!useDefinitionAliasMap) {
      jsonSchema.getImportFQNs().values().forEach((fqn) -> {
        referencedSchemaInfoConsumer.accept(fqn, Format.XSD);
      });
    }
  }

  private void writeSwaggerSchemaJson(SwaggerDocument swaggerDocument) throws IOException {
    // The three null arguments are passed as they stand; _inlineImports goes through unconverted,
    // so null, TRUE and FALSE reach the writer as distinct values.
    ObjectNode jsonNode = SwaggerSchemaWriter.writeSchema(
        swaggerDocument,
        _jsonSchemaCache::getSchemaWithValidation,
        _schemaDefinitionAliasMapsManager,
        null,
        null,
        null,
        _inlineImports);

    // The output is named from the document's name and version plus .swagger.json, under the
    // output root.
    File swaggerFile = new File(
        _externalOutputDir,
        JsonFileUtil.getFullyQualifiedName(swaggerDocument.getName(), swaggerDocument.getVersion()) + ".swagger.json"
    );

    JsonUtils.getStandardObjectMapper().writer()
        .withDefaultPrettyPrinter()
        .writeValue(swaggerFile, jsonNode);

    _logger.info(DisplayKey.get("Tools.ExternalSchemaGenerator.Info.CreateSchema", swaggerFile));
  }

}
