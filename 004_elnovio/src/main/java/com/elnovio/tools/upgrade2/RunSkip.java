package com.elnovio.tools.upgrade2;

import com.elnovio.util.ExceptionUtil;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Decides before each step whether to run it, skip it, run all the rest without asking, or quit.
 */
public interface RunSkip {
  public static final RunSkip DEFAULT = new RunSkip() {
    @Override
    public Choice getChoice() {
      return Choice.DO_STEP;
    }
  };

  public static final RunSkip INTERACTIVE = new RunSkip() {
    private BufferedReader reader;

    @Override
    public Choice getChoice() {
      // Input is upper-cased, so "r" and "R" both run the step; any other reply prints the prompt
      // again until one of the four letters is given, and end of input quits.
      Choice choice = null;
      try {
        if (reader == null) {
          reader = new BufferedReader(StreamUtil.getInputStreamReader(System.in));
        }
        while (choice == null) {
          System.out.println("(R)un, (S)kip, Run (A)ll Remaining, or (Q)uit?");
          String line = reader.readLine();
          if (line == null) {
            return Choice.QUIT;
          }
          String input = line.toUpperCase();
          if (input.equals("R")) {
            choice = Choice.DO_STEP;
          } else if (input.equals("S")) {
            choice = Choice.SKIP_STEP;
          } else if (input.equals("A")) {
            choice = Choice.RUN_REMAINING;
          } else if (input.equals("Q")) {
            choice = Choice.QUIT;
          }
        }
      } catch (IOException e) {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
      return choice;
    }
  };

  public enum Choice {
    DO_STEP, SKIP_STEP, RUN_REMAINING, QUIT
  }

  Choice getChoice();
}
