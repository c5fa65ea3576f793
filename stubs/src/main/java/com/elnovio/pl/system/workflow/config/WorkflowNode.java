// Stand-in for the platform's node of a workflow process file's root, <Workflow subtype="..."
// version="...">: the subtype (a code of the Workflow typelist) and version of the process it
// defines, its steps (<Step> children) and the file it was read from.
package com.elnovio.pl.system.workflow.config;

import gw.xml.AbstractXMLNode;

import java.io.File;
import java.util.List;

public class WorkflowNode extends AbstractXMLNode {
  private File _sourceFile;

  public WorkflowNode() {
    super("Workflow");
  }

  public String getSubType() {
    return getAttributeValue("subtype");
  }

  public String getVersionString() {
    return getAttributeValue("version");
  }

  public List<StepNode> getAllSteps() {
    return getChildList(StepNode.class);
  }

  /** The step of that id, or null. */
  public StepNode getStep(String id) {
    for (StepNode step : getAllSteps()) {
      if (id.equals(step.getId())) {
        return step;
      }
    }
    return null;
  }

  public File getSourceFile() {
    return _sourceFile;
  }

  public void setSourceFile(File sourceFile) {
    _sourceFile = sourceFile;
  }
}
