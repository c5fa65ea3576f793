// Stands in for the platform's writer of a REST API's Swagger document for use outside the
// application, as JSON. Where imports are inlined (unless told not to), the document's definitions
// are those of its alias map (see SchemaDefinitionAliasMapsManager): its own, and those of the
// integration schemas they reach, and it needs no other file. Else a reference to a schema's
// definition names that schema's file beside it ("demo.person-1.0.schema.json#/definitions/Person").
// A host, base path or schemes given replace the document's.
package com.elnovio.pl.rest.swagger;

import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.schema.JsonSchemaWithValidation;
import com.elnovio.pl.json.schema.SchemaDefinitionAliasMapsManager;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.pl.rest.swagger.model.SwaggerDocument;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

public final class SwaggerSchemaWriter {
  private SwaggerSchemaWriter() {
  }

  /** A JSON schema of the document's definitions, named as the document is, to write its XSD. */
  public static JsonSchemaImpl createWrapperJsonSchemaForSwagger(SwaggerDocument document,
                                                                 Function<String, JsonSchemaWithValidation> schemaLoader) {
    return new JsonSchemaImpl(document.getFullyQualifiedName(), document.getName(), document.getVersion(),
        document.getFile(), new LinkedHashMap<>(document.getDefinitions()));
  }

  public static ObjectNode writeSchema(SwaggerDocument document, Function<String, JsonSchemaWithValidation> schemaLoader,
                                       SchemaDefinitionAliasMapsManager aliasMapsManager, String host, String basePath,
                                       List<String> schemes, Boolean inlineImports) {
    ObjectNode root = document.getRoot().deepCopy();
    if (host != null) {
      root.put("host", host);
    }
    if (basePath != null) {
      root.put("basePath", basePath);
    }
    if (schemes != null) {
      ArrayNode array = root.putArray("schemes");
      schemes.forEach(array::add);
    }
    if (Boolean.FALSE.equals(inlineImports)) {
      JsonUtils.rewriteReferences(root, ref -> ref.startsWith("#") ? ref : ref.replaceFirst("#", ".schema.json#"));
    } else {
      JsonSchemaImpl wrapper = createWrapperJsonSchemaForSwagger(document, schemaLoader);
      aliasMapsManager.populate(wrapper, true, false);
      ObjectNode definitions = root.putObject("definitions");
      aliasMapsManager.getDefinitionAliasMapForJSON(wrapper).forEach(definitions::set);
    }
    return root;
  }
}
