// Stands in for the platform's locale: one locale of the application, known by its code (e.g.
// en_US), the name of its folder under a module's config/locale, which holds its display keys, and
// the patterns its dates are written in (those of its localization file, else Java's for it).
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.GWLocaleNode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class GWLocale {
  /** The file of a locale folder that holds its display keys. */
  public static final String DISPLAY_KEY_FILE_NAME = "display.properties";
  private static final int[] STYLES = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG};

  private final String _code;
  private final List<String> _datePatterns;
  private final List<String> _timePatterns;

  public GWLocale(String code) {
    _code = code;
    _datePatterns = Collections.emptyList();
    _timePatterns = Collections.emptyList();
  }

  /** The locale of its localization file's node; the other data the platform links to a locale are not kept. */
  public GWLocale(GWLocaleNode node, Map<?, ?> linkedData, List<?> linkedList) {
    _code = node.getCode();
    _datePatterns = node.getDatePatterns();
    _timePatterns = node.getTimePatterns();
  }

  public String getCode() {
    return _code;
  }

  /** Its name in English, e.g. "English (United States)" for en_US. */
  public String getName() {
    String[] parts = _code.split("_");
    return new java.util.Locale(parts[0], parts.length > 1 ? parts[1] : "").getDisplayName(java.util.Locale.ENGLISH);
  }

  /**
   * The date that the whole text gives in one of the locale's date patterns (with hasTime, a date
   * pattern, a space and a time pattern); lenient lets fields run over (month 13 is January).
   */
  public Date parseDate(boolean lenient, boolean hasTime, String text) throws ParseException {
    for (DateFormat format : getDateFormats(hasTime)) {
      format.setLenient(lenient);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text.trim(), position);
      if (date != null && position.getIndex() == text.trim().length()) {
        return date;
      }
    }
    throw new ParseException("Not a date" + (hasTime ? " and time" : "") + " of locale " + _code + ": " + text, 0);
  }

  private List<DateFormat> getDateFormats(boolean hasTime) {
    String[] parts = _code.split("_");
    java.util.Locale locale = new java.util.Locale(parts[0], parts.length > 1 ? parts[1] : "");
    List<DateFormat> formats = new ArrayList<>();
    if (_datePatterns.isEmpty()) {
      for (int style : STYLES) {
        formats.add(hasTime ? DateFormat.getDateTimeInstance(style, style, locale) : DateFormat.getDateInstance(style, locale));
      }
    }
    for (String datePattern : _datePatterns) {
      if (!hasTime) {
        formats.add(new SimpleDateFormat(datePattern, locale));
      }
      for (String timePattern : hasTime ? _timePatterns : Collections.<String>emptyList()) {
        formats.add(new SimpleDateFormat(datePattern + " " + timePattern, locale));
      }
    }
    return formats;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GWLocale && ((GWLocale) o)._code.equals(_code);
  }

  @Override
  public int hashCode() {
    return _code.hashCode();
  }

  @Override
  public String toString() {
    return _code;
  }
}
