// Stand-in for the platform's controller of the workflow resources: the workflow process files, the
// .xml files of the modules' config/workflow folders (PLConfigResourceKeys.WORKFLOW_CONFIG_DIR), a
// path that several modules hold taken from the first of the module path.
package com.elnovio.pl.system.workflow.resource;

import com.elnovio.pl.config.PLConfigResourceKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class WorkflowResourceController {
  private static final WorkflowResourceController INSTANCE = new WorkflowResourceController();

  private WorkflowResourceController() {
  }

  public static WorkflowResourceController instance() {
    return INSTANCE;
  }

  /** The process files of all modules (moduleName null), or of the module of that name. */
  public List<File> getWorkflowProcessXMLFiles(String moduleName) {
    List<File> files = new ArrayList<>();
    PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir().eachFileInTree(file -> {
      if (file.getName().endsWith(".xml")
          && (moduleName == null || file.toPath().startsWith(PLConfigResourceKeys.WORKFLOW_CONFIG_DIR.getDir().getDirForModule(moduleName).toPath()))) {
        files.add(file);
      }
    });
    return files;
  }
}
