/*
 * Collects change steps and errors for a module change run, using the _steps and _errors lists
 * inherited from ResultBase. Each error records the affected resource and can carry an exception.
 * Steps can be printed as newline-separated action strings.
 */
package com.elnovio.tools.locale.module.change;

import gw.fs.IResource;

public class Result extends ResultBase<ChangeStep> {

  public void addError(IResource resoure, String msg) {
    _errors.add(new ErrorItem(msg, resoure));
  }

  public void addError(IResource resoure, String msg, Exception err) {
    _errors.add(new ErrorItem(msg, err, resoure));
  }

  public String printAllSteps() {
    return printSteps(null);
  }

  public String printStepsWithChanges() {
    return printSteps(Action.NO_ACTION);
  }

  /**
   * A null excludedAction prints every step. Action.NO_ACTION skips steps with that action, so
   * only steps that change something are listed.
   */
  private String printSteps(Action excludedAction) {
    final StringBuffer buf = new StringBuffer();
    for (ChangeStep step : _steps) {
      if (excludedAction != null) {
        if (step.getAction() != excludedAction) {
          buf.append(step.getActionString() + "\n");
        }
      } else {
        buf.append(step.getActionString() + "\n");
      }
    }
    return buf.toString();
  }
}
