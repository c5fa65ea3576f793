// Stands in for the platform's reader of the versions of a module: the versioned files of a type
// below the module's folder of that type, and the latest version of each name that the folder's
// versions.json records.
package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class VersionParser {
  public static final String VERSIONS_FILE = "versions.json";
  private static final Pattern VERSIONED = Pattern.compile("(.+)-(\\d+(?:\\.\\d+)*)");

  private VersionParser() {
  }

  /** The type of a command-line name; one that names no type is refused. */
  public static Version.SchemaType parseVersionType(String code) {
    for (Version.SchemaType type : Version.SchemaType.values()) {
      if (type.getCode().equalsIgnoreCase(code.trim())) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown schema type '" + code + "'. Valid types are [api, schema]");
  }

  /** The versioned files of the type in the module, and the versions its versions.json records. */
  public static Versions parseVersionsModule(Path modulePath, Version.SchemaType type) throws IOException {
    Path folder = modulePath.resolve(type.getFolder());
    Map<String, List<Version>> found = new TreeMap<>();
    if (Files.isDirectory(folder)) {
      try (Stream<Path> files = Files.walk(folder)) {
        for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String relative = folder.relativize(file).toString().replace(File.separatorChar, '/');
          if (relative.endsWith(type.getSuffix())) {
            Matcher matcher = VERSIONED.matcher(relative.substring(0, relative.length() - type.getSuffix().length()));
            if (matcher.matches()) {
              String name = matcher.group(1).replace('/', '.');
              found.computeIfAbsent(name, n -> new ArrayList<>()).add(new Version(type, name, matcher.group(2)));
            }
          }
        }
      }
    }
    Map<String, String> recorded = new TreeMap<>();
    Path versionsFile = folder.resolve(VERSIONS_FILE);
    if (Files.isRegularFile(versionsFile)) {
      JsonNode root = new ObjectMapper().readTree(versionsFile.toFile());
      if (!root.isObject()) {
        throw new IOException(versionsFile + " does not hold a JSON object of names and versions");
      }
      for (Iterator<Map.Entry<String, JsonNode>> fields = root.fields(); fields.hasNext(); ) {
        Map.Entry<String, JsonNode> field = fields.next();
        recorded.put(field.getKey(), field.getValue().asText());
      }
    }
    return new Versions(versionsFile, found, recorded);
  }
}
