package com.elnovio.tools.locale.properties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Properties that list and store their entries sorted by key, so that a stored file comes out the
 * same for the same entries. Without the date, store writes no date comment either. Keys and values
 * that are no strings (a key compared without case, say) are stored by their text.
 */
public class SortedProperties extends Properties {

  private static final Comparator<Object> KEY_ORDER = Comparator.comparing(String::valueOf);

  private final boolean _storeDate;

  public SortedProperties() {
    this(true);
  }

  public SortedProperties(boolean storeDate) {
    _storeDate = storeDate;
  }

  @Override
  public synchronized Enumeration<Object> keys() {
    return Collections.enumeration(keySet());
  }

  @Override
  public Set<Object> keySet() {
    Set<Object> keys = new LinkedHashSet<Object>();
    for (Map.Entry<Object, Object> entry : entrySet()) {
      keys.add(entry.getKey());
    }
    return Collections.unmodifiableSet(keys);
  }

  @Override
  public Set<Map.Entry<Object, Object>> entrySet() {
    TreeMap<Object, Object> sorted = new TreeMap<Object, Object>(KEY_ORDER);
    for (Map.Entry<Object, Object> entry : super.entrySet()) {
      sorted.put(entry.getKey(), entry.getValue());
    }
    return Collections.unmodifiableSet(sorted.entrySet());
  }

  @Override
  public void store(Writer writer, String comments) throws IOException {
    if (!holdsOnlyStrings()) {
      asStrings().store(writer, comments);
      return;
    }
    StringWriter stored = new StringWriter();
    super.store(stored, comments);
    writer.write(withoutDate(stored.toString(), comments));
    writer.flush();
  }

  @Override
  public void store(OutputStream out, String comments) throws IOException {
    if (!holdsOnlyStrings()) {
      asStrings().store(out, comments);
      return;
    }
    ByteArrayOutputStream stored = new ByteArrayOutputStream();
    super.store(stored, comments);
    // Properties writes this stream in ISO 8859-1, other characters escaped.
    String text = new String(stored.toByteArray(), StandardCharsets.ISO_8859_1);
    out.write(withoutDate(text, comments).getBytes(StandardCharsets.ISO_8859_1));
    out.flush();
  }

  private boolean holdsOnlyStrings() {
    for (Map.Entry<Object, Object> entry : super.entrySet()) {
      if (!(entry.getKey() instanceof String && entry.getValue() instanceof String)) {
        return false;
      }
    }
    return true;
  }

  private SortedProperties asStrings() {
    SortedProperties strings = new SortedProperties(_storeDate);
    for (Map.Entry<Object, Object> entry : super.entrySet()) {
      strings.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }
    return strings;
  }

  /**
   * The stored text less its date comment, the line after the comments, unless the date is kept.
   */
  private String withoutDate(String text, String comments) {
    if (_storeDate) {
      return text;
    }
    int start = 0;
    int commentLines = comments == null ? 0 : comments.split("\r\n|\r|\n", -1).length;
    for (int i = 0; i < commentLines; i++) {
      start = text.indexOf('\n', start) + 1;
    }
    return text.substring(0, start) + text.substring(text.indexOf('\n', start) + 1);
  }
}
