// Stand-in for the platform's node class of the scheduler configuration file
// (config/scheduler/scheduler-config.xml): a <scheduler-config> element holding the schedules of
// the batch processes.
package com.elnovio.pl.system.scheduler.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;

public class SchedulerConfigXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "scheduler-config";
  public static final XMLChildListDeclaration<ProcessScheduleXMLNode> PROCESS_SCHEDULE =
      new XMLChildListDeclaration<>(ProcessScheduleXMLNode.ELEMENT_NAME, ProcessScheduleXMLNode.class);

  public SchedulerConfigXMLNode() {
    super(ELEMENT_NAME);
  }
}
