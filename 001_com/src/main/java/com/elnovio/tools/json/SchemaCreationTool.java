/*
 * Builds a JSON schema from a named JSON mapping and writes it as pretty-printed text to a schema
 * file. runTool loads the mapping through a mapping cache backed by a schema cache and prints its
 * validation issues. If a mapping was produced, SchemaCreator builds the schema and resolves
 * referenced mappings through parseMapping. determineTargetFile then picks where the text goes,
 * preferring an existing schema file for the mapping's target schema.
 */
package com.elnovio.tools.json;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.mapping.JsonMappingCacheImpl;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.mapping.JsonMappingParser;
import com.elnovio.pl.json.mapping.JsonMappingWithValidation;
import com.elnovio.pl.json.mapping.SchemaCreator;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.json.JsonValidationResult;
import gw.api.system.server.Runlevel;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class SchemaCreationTool extends ConfigToolMain implements ConfigTool {

  public static void main(String[] args) throws Throwable {
    new SchemaCreationTool().execute(args);
  }

  @Override
  protected void addOptions(final Options options) {
    options.addOption(MAPPING_NAME_OPT);
  }

  @Override
  protected ConfigTool createTool(final CommandLine cmdLine) {
    _mappingName = cmdLine.getOptionValue(MAPPING_NAME_OPT.getOpt());
    return this;
  }

  @Override
  protected String getShortName() {
    return "SchemaCreationTool";
  }

  @Override
  public void runTool() throws Exception {
    System.out.println("Generating schema for mapping "+_mappingName+"...");
    JsonSchemaCacheImpl schemaCache = new JsonSchemaCacheImpl();
    JsonMappingCacheImpl mappingCache = new JsonMappingCacheImpl(schemaCache::getSchemaWithValidation);
    JsonMappingWithValidation mappingWithValidation = mappingCache.getMappingWithValidation(_mappingName);
    // Issues are printed but do not stop the run; only a null base mapping skips schema creation,
    // and "...done!" is printed either way.
    mappingWithValidation.getValidationResult().getIssues().forEach(i -> System.out.println(i.localizeMessage()));
    JsonMappingImpl mapping = mappingWithValidation.getBase();
    if (mapping != null) {
      // Referenced mappings are parsed from their files by parseMapping, each with its own new
      // validation result, so any issues found in them are not printed above.
      JsonSchemaBuilder schemaBuilder = new SchemaCreator(name -> parseMapping(name, mappingCache)).createSchemaForMapping(mapping);
      File schemaFile = determineTargetFile(_mappingName, mapping.getTargetSchemaName());
      String fileContents = schemaBuilder.prettyPrint();
      FileUtil.write(schemaFile, fileContents);
    }
    System.out.println("...done!");
  }

  private JsonMappingImpl parseMapping(String fullyQualifiedName, JsonMappingCacheImpl mappingCache) {
    File f = JsonFileUtil.getFileForMapping(fullyQualifiedName);
    try {
      // References nested inside the parsed mapping are still resolved through the cache's
      // getMappingWithValidation and its schema loader.
      return JsonMappingParser.parse(fullyQualifiedName, f, new JsonValidationResult(), mappingCache::getMappingWithValidation, mappingCache.getSchemaLoader());
    } catch (IOException e) {
      // The IOException is rethrown unchecked, so a referenced mapping that cannot be read
      // propagates out of the resolver callback as a runtime exception.
      throw new UncheckedIOException(e);
    }
  }

  private File determineTargetFile(String mappingName, String schemaName) {
    File existingSchemaFile = JsonFileUtil.getFileForSchema(schemaName);
    // When the target schema already has a file, runTool overwrites that file in place.
    if (existingSchemaFile.exists()) {
      return existingSchemaFile;
    }
    File mappingFile = JsonFileUtil.getFileForMapping(mappingName);
    // Otherwise the path is derived from the mapping file path, e.g. C:\cfg\<mapping
    // dir>\a\b.mapping.json becomes C:/cfg/<schema dir>/a/b.schema.json; replace changes every
    // occurrence, not only the first.
    String schemaFileName = mappingFile.toString()
      .replace('\\', '/') // normalise windows names to be like URLs for the purpose of mapping filenames
      .replace(PLConfigResourceKeys.JSON_MAPPING_DIR_KEY.getPath(), PLConfigResourceKeys.JSON_SCHEMA_DIR_KEY.getPath())
      .replace(".mapping.json", ".schema.json");
    return new File(schemaFileName);
  }

  @Override
  public String getLongName() {
    return "Schema Creation Tool";
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  private static final Option MAPPING_NAME_OPT;

  static {
    OptionBuilder.withArgName("mappingName");
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withDescription("The fully-qualified name of the mapping to create a schema for");
    MAPPING_NAME_OPT = OptionBuilder.create("mappingName");
  }

  private String _mappingName;
}
