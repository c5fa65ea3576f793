package com.elnovio.tools.upgrade2;

import gw.pl.util.ExceptionUtil;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;

public interface RunSkip {

  /**
   * Runs every step without asking.
   */
  static public RunSkip DEFAULT = new RunSkip() {
    public Choice getChoice() {
      return Choice.DO_STEP;
    }
  };

  static public RunSkip INTERACTIVE = new RunSkip() {
    // One reader for all calls, so answers it has read ahead are kept for the next step.
    private BufferedReader reader;

    public Choice getChoice() {
      Choice choice = null;

      try {
        if( reader == null ) {
          reader = new BufferedReader( StreamUtil.getInputStreamReader( System.in ) );
        }
        // Loops until a recognised answer; input is upper-cased, so r, s, a and q work too, and
        // anything else prompts again. End of input quits.
        while( choice == null ) {
          System.out.println( "(R)un, (S)kip, Run (A)ll Remaining, or (Q)uit?" );
          String line = reader.readLine();
          if( line == null ) {
            choice = Choice.QUIT;
            break;
          }
          String input = line.toUpperCase();
          if( input.equals( "R" ) ) {
            choice = Choice.DO_STEP;
          }
          else if( input.equals( "S" ) ) {
            choice = Choice.SKIP_STEP;
          }
          else if( input.equals( "A" ) ) {
            choice = Choice.RUN_REMAINING;
          }
          else if( input.equals( "Q" ) ) {
            choice = Choice.QUIT;
          }
        }
      }
      catch( IOException e ) {
        // Read failures on standard input surface as unchecked exceptions.
        throw ExceptionUtil.convertToRuntimeException( e );
      }
      return choice;
    }

  };

  enum Choice { DO_STEP, SKIP_STEP, RUN_REMAINING, QUIT }

  Choice getChoice();
}
