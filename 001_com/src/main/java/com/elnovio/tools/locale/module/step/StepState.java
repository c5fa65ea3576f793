/*
 * Lifecycle of the step runner; declaration order matters because StepRunner compares states by
 * ordinal.
 */
package com.elnovio.tools.locale.module.step;

public enum StepState {
  NOT_READY,
  READY,
  RUNNING,
  FINISHED,
  FAILED
}
