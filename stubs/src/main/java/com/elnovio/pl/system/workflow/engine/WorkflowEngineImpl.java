// Stand-in for the platform's workflow engine, kept to reading processes: a workflow process file's
// root becomes the process of its subtype, which must be a code of the data model's Workflow
// typelist, and its version, a whole number. The engine runs no workflow here.
package com.elnovio.pl.system.workflow.engine;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;

import java.util.LinkedHashSet;
import java.util.Set;

import typekey.Workflow;

public class WorkflowEngineImpl {
  /** The engine of the workflow process files of the folder, which it is handed one by one (getProcess). */
  public WorkflowEngineImpl(VirtualDirectory configDir) {
  }

  /** The subtypes a process may be defined for: the codes of the Workflow typelist that are not retired. */
  public static Set<Workflow> getWorkflowSubtypes() {
    return new LinkedHashSet<>(Workflow.getTypeKeys(false));
  }

  public WorkflowProcess getProcess(WorkflowNode node) {
    Workflow subtype = node.getSubType() == null ? null : Workflow.get(node.getSubType());
    if (subtype == null) {
      throw new IllegalArgumentException("The subtype " + node.getSubType() + " is no code of the Workflow typelist");
    }
    return new WorkflowProcess(subtype, Integer.parseInt(String.valueOf(node.getVersionString())), node.getSourceFile());
  }
}
