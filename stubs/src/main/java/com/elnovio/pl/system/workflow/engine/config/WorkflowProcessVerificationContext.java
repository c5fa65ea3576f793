// Stand-in for the platform's context of a workflow process's verification: the errors found.
package com.elnovio.pl.system.workflow.engine.config;

import java.util.ArrayList;
import java.util.List;

public class WorkflowProcessVerificationContext {
  private final List<String> _errors = new ArrayList<>();

  public void addError(String error) {
    _errors.add(error);
  }

  public String[] getErrors() {
    return _errors.toArray(new String[0]);
  }
}
