// Stands in for the platform's JSON helpers: the object mapper its JSON files are read and written
// with, and the rewriting of the references ("$ref") a JSON schema or Swagger document holds.
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.UnaryOperator;

public final class JsonUtils {
  private static final ObjectMapper STANDARD_OBJECT_MAPPER = new ObjectMapper();

  private JsonUtils() {
  }

  public static ObjectMapper getStandardObjectMapper() {
    return STANDARD_OBJECT_MAPPER;
  }

  /** Replaces, in place, the value of each "$ref" below the node by what the function makes of it. */
  public static void rewriteReferences(JsonNode node, UnaryOperator<String> rewrite) {
    if (node.isObject() && node.path("$ref").isTextual()) {
      ((ObjectNode) node).put("$ref", rewrite.apply(node.get("$ref").asText()));
    }
    for (JsonNode child : node) {
      rewriteReferences(child, rewrite);
    }
  }
}
