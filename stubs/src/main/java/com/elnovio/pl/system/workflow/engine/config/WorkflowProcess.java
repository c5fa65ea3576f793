// Stand-in for the platform's workflow process: the process that a workflow process file defines for
// one subtype and version. The platform runs it; here it is only read. What the platform's
// verification of a process checks (its steps and their transitions) no file of this project shows,
// so verify finds nothing more than reading it did.
package com.elnovio.pl.system.workflow.engine.config;

import java.io.File;

import typekey.Workflow;

public class WorkflowProcess {
  private final Workflow _subtype;
  private final int _version;
  private final File _sourceFile;

  public WorkflowProcess(Workflow subtype, int version, File sourceFile) {
    _subtype = subtype;
    _version = version;
    _sourceFile = sourceFile;
  }

  public Workflow getWorkflowSubtype() {
    return _subtype;
  }

  public int getVersion() {
    return _version;
  }

  public File getSourceFile() {
    return _sourceFile;
  }

  public void verify(WorkflowProcessVerificationContext context) {
  }
}
