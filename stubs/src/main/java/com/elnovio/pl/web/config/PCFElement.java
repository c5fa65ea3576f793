// Stand-in for the platform's PCF element, kept to the setting the GosuDoc tool writes: how often
// the second pass of PCF verification reports its progress.
package com.elnovio.pl.web.config;

import org.joda.time.Duration;

public class PCFElement {
  public static Duration SECOND_PASS_REPORTING_PERIOD = Duration.standardMinutes(5);
}
