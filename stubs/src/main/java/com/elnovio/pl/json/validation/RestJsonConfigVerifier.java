// Stands in for the platform's verifier of the REST and integration view configuration, kept to the
// JSON files the JSON layer reads: each integration schema (config/integration/schemas/**.schema.json)
// and JSON mapping (config/integration/mappings/**.mapping.json) of the modules is loaded and checked
// as JsonSchemaCacheImpl and JsonMappingCacheImpl do (a path that several modules hold, from the
// first). Each problem is logged; a file with an error is named in the result by its path in its
// module (config/integration/schemas/demo/person-1.0.schema.json).
package com.elnovio.pl.json.validation;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.json.mapping.JsonMappingCacheImpl;
import com.elnovio.pl.json.schema.JsonSchemaCacheImpl;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonValidationIssue;
import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class RestJsonConfigVerifier {
  private final Logger _logger;
  private final Result _result = new Result();

  public RestJsonConfigVerifier(Logger logger) {
    _logger = logger;
  }

  public void verifyConfig() {
    JsonSchemaCacheImpl schemaCache = new JsonSchemaCacheImpl();
    JsonMappingCacheImpl mappingCache = new JsonMappingCacheImpl(schemaCache::getSchemaWithValidation);
    verify(JsonFileUtil.SCHEMA_DIR, JsonFileUtil.SCHEMA_SUFFIX, name -> schemaCache.getSchemaWithValidation(name).getValidationResult());
    verify(JsonFileUtil.MAPPING_DIR, JsonFileUtil.MAPPING_SUFFIX, name -> mappingCache.getMappingWithValidation(name).getValidationResult());
  }

  private void verify(String folder, String suffix, Function<String, JsonValidationResult> loader) {
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    Map<String, String> pathsByName = new TreeMap<>();
    for (String module : access.getAllModuleNames()) {
      Path dir = new File(access.getModuleRoot(module), folder).toPath();
      if (Files.isDirectory(dir)) {
        try (Stream<Path> paths = Files.walk(dir)) {
          paths.map(path -> dir.relativize(path).toString().replace(File.separatorChar, '/'))
              .filter(path -> path.endsWith(suffix))
              .forEach(path -> pathsByName.put(path.substring(0, path.length() - suffix.length()).replace('/', '.'), folder + "/" + path));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    pathsByName.forEach((name, path) -> {
      JsonValidationResult result = loader.apply(name);
      for (JsonValidationIssue issue : result.getIssues()) {
        _logger.error(issue.localizeMessageWithLocation());
      }
      if (result.hasIssues(JsonValidationIssueSeverity.Error)) {
        _result._errorFileNames.add(path);
      }
    });
  }

  public Result getResult() {
    return _result;
  }

  /** The files the verification found errors in. */
  public static class Result {
    private final Collection<String> _errorFileNames = new TreeSet<>();

    public Collection<String> getErrorFileNames() {
      return _errorFileNames;
    }
  }
}
