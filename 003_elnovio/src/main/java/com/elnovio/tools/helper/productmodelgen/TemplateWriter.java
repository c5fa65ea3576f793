/*
 * Command-line template expander: reads a variable file into a Generator, then writes an expanded
 * copy of each template through an Emitter, between overridable header and footer hooks. Variable
 * lines read 'name value ...'. Names starting with %d become Processors from makeCustomVariable,
 * and other values are literals or integer ranges. DateEmissionProcessor is a base for Processors
 * that return start or end timestamp text depending on the line.
 */
package com.elnovio.tools.helper.productmodelgen;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.system.PLDependenciesGateway;
import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TemplateWriter {
  protected Generator _gen = new Generator();
  //Special Types of Variables
  public final static String CUSTOM_VAR_INDICATOR = "%d";

  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      throw new IllegalArgumentException("Must define a variable filename and at least one input filename.");
    }

    String varFileName = args[0];
    File f = new File(varFileName);
    if (!f.canRead()) {
      throw new IllegalArgumentException("Variable file " + args[0] + " cannot be read.");
    }

    TemplateWriter tw = new TemplateWriter(f);

    for (int i = 1; i < args.length; i++) {
      String fName = args[i];
      File oldFile = new File(fName);
      // Inserts -1 before the last dot: 'rates.xml' gives 'rates-1.xml', 'notes' gives 'notes-1',
      // and '.cfg' (dot at index 0) gives '.cfg-1'.
      int dotIndex = fName.lastIndexOf(".");
      String newFileName;
      if (dotIndex > 0) {
        String fn = fName.substring(0, dotIndex);
        String ext = fName.substring(dotIndex, fName.length());
        newFileName = fn + "-1" + ext;
      } else {
        newFileName = fName + "-1";
      }
      File newFile = new File(newFileName);
      tw.process(oldFile, newFile);
    }
  }

  public TemplateWriter(File variablesFile) throws IOException {
    // Variables are read once and shared by every template this writer processes, including %u
    // values already used up.
    processVariables(variablesFile);
  }

  public void process(File template, File newFile) throws FileNotFoundException {
    /*
     * Set up the emitter
     */
    List<String> texts = readTemplate(template);
    FileOutputStream fos = new FileOutputStream(newFile);
    Emitter em = new Emitter(_gen);
    em.addOutput(fos);
    // Header and footer are written once per file; the template body between them goes to emit as
    // one chunk, so each plain-variable combination repeats the whole body.
    writeHeader(em);

    /*
     * Read and process the template
     */
    em.emit(texts);

    /*
     * Tie up loose ends
     */
    writeFooter(em);
    em.dispose();
  }

  protected void writeHeader(Emitter em) {
  }

  protected void writeFooter(Emitter em) {
  }

  /**
   * The default %d variable ignores its name and value; get returns an empty string, so each match
   * in a line is deleted.
   */
  protected Generator.Processor makeCustomVariable(String varName, String val) {
    return new Generator.Processor() {
      @Override
      public Iterator<String> iterator(String line) {
        ArrayList<String> al = new ArrayList<String>();
        return al.iterator();
      }

      @Override
      public String get(String line) {
        return "";
      }

      @Override
      public void remove(String S) {
      }
    };
  }

  private void processVariables(File variablesFile) throws IOException {
    try (BufferedReader bufRead = new BufferedReader(FileUtil.getFileReader(variablesFile))) {
    String line = bufRead.readLine();

    while (line != null) {
      String[] lines = line.split(" ");
      String var = lines[0];
      // %d values keep their inner spaces: tokens are rejoined with a space after each, the last
      // one included.
      if (var.startsWith(CUSTOM_VAR_INDICATOR)) {
        StringBuilder valBuf = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
          valBuf.append(lines[i]);
          valBuf.append(" ");
        }
        _gen.addVariable(var, makeCustomVariable(var, valBuf.toString()));
      } else { // standard variable
        for (int i = 1; i < lines.length; i++) {
          String val = lines[i];
          String range[] = val.split("-");
          // A token with exactly one '-' is a half-open range: '1-4' adds 1, 2 and 3, and '5-5'
          // adds nothing. '1-2-3' stays literal, and 'a-b' or '-3' makes parseInt throw
          // NumberFormatException.
          if (range.length == 2) {
            int begin = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            for (int j = begin; j < end; j++) {
              _gen.addVariable(var, Integer.toString(j));
            }
          } else {
            _gen.addVariable(var, val);
          }
        }
      }
      line = bufRead.readLine();
    }
    }
  }

  private List<String> readTemplate(File template) throws FileNotFoundException {
    BufferedReader bufRead = new BufferedReader(FileUtil.getFileReader(template));
    List<String> texts = new ArrayList<String>();
    try {
      String line = bufRead.readLine();
      while (line != null) {
        texts.add(line);
        line = bufRead.readLine();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        bufRead.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return texts;
  }

  /**
   * Answers a start line with the clock's current time and an end line with the last start date
   * plus _daysDifferent days, each wrapped by the subclass's text. Any other line gets an empty
   * string.
   */
  protected abstract class DateEmissionProcessor implements Generator.Processor {
    protected Date _date;
    protected int _daysDifferent;

    public DateEmissionProcessor(int daysDifferent) {
      _daysDifferent = daysDifferent;
    }

    @Override
    public String get(String line) {
      if (isLineStart(line)) {
        Date d = getStartDate(line);
        return getStartString(DateTimeUtil.convertDateToTimestamp(d).toString());
      } else if (isLineEnd(line)) {
        Date d = getEndDate(line);
        return getEndString(DateTimeUtil.convertDateToTimestamp(d).toString());
      }
      return "";
    }

    protected abstract boolean isLineStart(String line);

    protected abstract boolean isLineEnd(String line);

    protected abstract String getStartString(String line);

    protected abstract String getEndString(String line);

    protected Date getStartDate(String line) {
      _date = PLDependenciesGateway.getSystemClock().getDateTime();
      return _date;
    }

    /**
     * Relies on _date from the latest getStartDate call, so a start line must come before its end
     * line.
     */
    protected Date getEndDate(String line) {
      return DateTimeUtil.addDays(_date, _daysDifferent, false);
    }

    @Override
    public void remove(String s) {
    }
  }
}
