// Stands in for the platform's date helper: date arithmetic and SQL timestamps.
package com.elnovio.pl.system.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
  private DateTimeUtil() {
  }

  public static Timestamp convertDateToTimestamp(Date date) {
    return new Timestamp(date.getTime());
  }

  /** Adds days on the calendar, or, with businessDays, counts only Monday to Friday. */
  public static Date addDays(Date date, int days, boolean businessDays) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    if (!businessDays) {
      calendar.add(Calendar.DAY_OF_MONTH, days);
      return calendar.getTime();
    }
    int step = days < 0 ? -1 : 1;
    for (int left = Math.abs(days); left > 0; ) {
      calendar.add(Calendar.DAY_OF_MONTH, step);
      int day = calendar.get(Calendar.DAY_OF_WEEK);
      if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
        left--;
      }
    }
    return calendar.getTime();
  }
}
