// Stands in for the platform's cache of JSON mappings: loads a mapping by its fully qualified name
// from its file (see JsonFileUtil) once, through JsonMappingParser; a mapping with errors is not
// given. A mapping asked for while it is being loaded (a cycle of mappings) is given as neither found
// nor wrong, and the reference to it is not checked.
package com.elnovio.pl.json.mapping;

import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class JsonMappingCacheImpl {
  private final Function<String, JsonSchemaWithValidation> _schemaLoader;
  private final Map<String, JsonMappingWithValidation> _mappings = new HashMap<>();
  private final Set<String> _loading = new HashSet<>();

  public JsonMappingCacheImpl(Function<String, JsonSchemaWithValidation> schemaLoader) {
    _schemaLoader = schemaLoader;
  }

  public Function<String, JsonSchemaWithValidation> getSchemaLoader() {
    return _schemaLoader;
  }

  public synchronized JsonMappingWithValidation getMappingWithValidation(String fullyQualifiedName) {
    JsonMappingWithValidation mapping = _mappings.get(fullyQualifiedName);
    if (mapping != null) {
      return mapping;
    }
    if (!_loading.add(fullyQualifiedName)) {
      return new JsonMappingWithValidation(null, new JsonValidationResult());
    }
    try {
      JsonValidationResult result = new JsonValidationResult();
      File file = JsonFileUtil.getFileForMapping(fullyQualifiedName);
      JsonMappingImpl base = null;
      if (!file.isFile()) {
        result.addIssue(JsonValidationIssueSeverity.Error, fullyQualifiedName, "No mapping file " + file);
      } else {
        try {
          base = JsonMappingParser.parse(fullyQualifiedName, file, result, this::getMappingWithValidation, _schemaLoader);
        } catch (IOException e) {
          result.addIssue(JsonValidationIssueSeverity.Error, file.toString(), "Not JSON: " + e.getMessage());
        }
      }
      mapping = new JsonMappingWithValidation(result.hasIssues(JsonValidationIssueSeverity.Error) ? null : base, result);
      _mappings.put(fullyQualifiedName, mapping);
      return mapping;
    } finally {
      _loading.remove(fullyQualifiedName);
    }
  }
}
