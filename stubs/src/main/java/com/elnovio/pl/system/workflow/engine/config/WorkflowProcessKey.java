// Stand-in for the platform's key of a workflow process: its subtype and version.
package com.elnovio.pl.system.workflow.engine.config;

import java.util.Objects;

import typekey.Workflow;

public class WorkflowProcessKey {
  private final int _version;
  private final Workflow _subtype;

  public WorkflowProcessKey(int version, Workflow subtype) {
    _version = version;
    _subtype = subtype;
  }

  public Workflow getSubtype() {
    return _subtype;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WorkflowProcessKey && ((WorkflowProcessKey) o)._version == _version
        && ((WorkflowProcessKey) o)._subtype.equals(_subtype);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_version, _subtype);
  }
}
