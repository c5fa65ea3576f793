// Stands in for the platform's localization properties files (config/locale/<code>/typelist.properties
// and display.properties): a typekey's key, TypeKey.<typelist>.<code> (its name) or
// TypeKeyDescription.<typelist>.<code> (its description), and the files read as UTF-8 and written
// sorted by key in ASCII, other characters as unicode escapes, so that both readings of a properties
// file (ISO 8859-1 and UTF-8) get the same text.
package com.elnovio.commons.entity.type2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public final class TypelistL10NProperties {
  private TypelistL10NProperties() {
  }

  /** The typelist and typecode of a typekey's key. */
  public static final class Key {
    private final String _typelist;
    private final String _typecode;

    private Key(String typelist, String typecode) {
      _typelist = typelist;
      _typecode = typecode;
    }

    public String getTypelist() {
      return _typelist;
    }

    public String getTypecode() {
      return _typecode;
    }
  }

  /** The typelist and typecode of TypeKey.<typelist>.<code> or TypeKeyDescription.<typelist>.<code>. */
  public static Key parseKey(String key) {
    String[] parts = key.split("\\.", 3);
    if (parts.length != 3 || !(parts[0].equals("TypeKey") || parts[0].equals("TypeKeyDescription"))) {
      throw new IllegalArgumentException("Not a typekey's key: " + key);
    }
    return new Key(parts[1], parts[2]);
  }

  /** The file's entries; none when there is no such file. */
  public static Properties readFrom(File file) throws IOException {
    Properties properties = new Properties();
    if (file.exists()) {
      try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
        properties.load(reader);
      }
    }
    return properties;
  }

  /** Writes the entries sorted by key, making the file's folder where it is missing. */
  public static void writeTo(Properties properties, File file) throws IOException {
    Properties sorted = new Properties() {
      @Override
      public Set<Map.Entry<Object, Object>> entrySet() {
        return Collections.unmodifiableSet(new TreeMap<>(properties).entrySet());
      }
    };
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = Files.newOutputStream(file.toPath())) {
      sorted.store(out, null);
    }
  }
}
