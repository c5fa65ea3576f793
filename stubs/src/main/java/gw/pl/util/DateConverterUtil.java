// Stands in for the platform's reading of dates written in a fixed, locale-free form: a date, or a
// date and time, as yyyy-MM-dd, with the time after a space or a T.
package gw.pl.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverterUtil {
  private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS",
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

  /** The date the whole text gives in one of the forms; IllegalArgumentException for other text. */
  public Date convertStringToDate(String text) {
    String trimmed = text.trim();
    for (String format : FORMATS) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format);
      dateFormat.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = dateFormat.parse(trimmed, position);
      if (date != null && position.getIndex() == trimmed.length()) {
        return date;
      }
    }
    throw new IllegalArgumentException("Not a date: " + text);
  }
}
