// Stand-in for the platform's node class of a <ProcessSchedule>: the batch process it starts and
// when, in the fields of a cron expression (each one a cron field's text, e.g. "0", "*/5" or "MON-FRI").
package com.elnovio.pl.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

public class ProcessScheduleXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "ProcessSchedule";
  public static final XMLAttributeDeclaration<String> PROCESS = new XMLAttributeDeclaration<>("process", String.class, true);
  public static final XMLAttributeDeclaration<String> SECOND = new XMLAttributeDeclaration<>("second", String.class, false);
  public static final XMLAttributeDeclaration<String> MINUTE = new XMLAttributeDeclaration<>("minute", String.class, false);
  public static final XMLAttributeDeclaration<String> HOUR = new XMLAttributeDeclaration<>("hour", String.class, false);
  public static final XMLAttributeDeclaration<String> DAY_OF_MONTH = new XMLAttributeDeclaration<>("dayofmonth", String.class, false);
  public static final XMLAttributeDeclaration<String> MONTH = new XMLAttributeDeclaration<>("month", String.class, false);
  public static final XMLAttributeDeclaration<String> DAY_OF_WEEK = new XMLAttributeDeclaration<>("dayofweek", String.class, false);

  public ProcessScheduleXMLNode() {
    super(ELEMENT_NAME);
  }
}
