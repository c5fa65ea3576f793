/*
 * TemplateWriter variant that wraps every output in a fixed XML declaration and import element,
 * and turns %d variables into start and end effective-date processors. Each %d value names a
 * second variable and a day count, then lists start dates. Start lines take the start dates in
 * turn, cycling, and end lines get the last start date plus the day count.
 */
package com.elnovio.tools.helper.productmodelgen;

import com.elnovio.pl.system.util.DateTimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class XmlTemplateWriter extends TemplateWriter {

  private List<String> _header = new ArrayList<String>();
  private List<String> _footer;

  /**
   * Same argument handling and output naming as TemplateWriter.main.
   */
  public static void main(String[] args) throws IOException {
    if (args.length < 2) {
      throw new IllegalArgumentException("Must define a variable filename and at least one input filename.");
    }

    String varFileName = args[0];
    File f = new File(varFileName);
    if (!f.canRead()) {
      throw new IllegalArgumentException("Variable file " + args[0] + " cannot be read.");
    }

    XmlTemplateWriter tw = new XmlTemplateWriter(f);

    for (int i = 1; i < args.length; i++) {
      String fName = args[i];
      File oldFile = new File(fName);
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

  public XmlTemplateWriter(File variablesFile) throws IOException {
    // makeCustomVariable runs inside this super call, before _header is initialized, so it must
    // not touch the header or footer lists.
    super(variablesFile);

    _header.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    _header.add("<import xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"http://www.elnovio.com/cc/import/cc_import.xsd\">");

    _footer = new ArrayList<String>();
    _footer.add("</import>");
  }

  @Override
  protected void writeHeader(Emitter em) {
    em.emitUnprocessed(_header);
  }

  @Override
  protected void writeFooter(Emitter em) {
    em.emitUnprocessed(_footer);
  }

  /*
  Assumes a value of the form:
  <endvar>|<numdays>|<startdate1>|<startdate2>...
   */
  @Override
  protected Generator.Processor makeCustomVariable(String varName, String val) {
    // The value arrives as space-joined tokens, so a date may hold a space and the last one ends
    // in a space, which SimpleDateFormat.parse(String) ignores. A missing day count throws
    // ArrayIndexOutOfBoundsException.
    String[] vals = val.split("\\|");
    String endVar = vals[0];
    String numDays = vals[1];

    DateFormat d = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    ArrayList<Date> datesAsDate = new ArrayList<Date>();
    for (int i = 2; i < vals.length; i++) {
      try {
        datesAsDate.add(d.parse(vals[i]));
      } catch (ParseException e) {
        // An unparseable date is printed and left out of the cycle.
        e.printStackTrace();
      }
    }
    XmlDateEmissionProcessor xmlDep = new XmlDateEmissionProcessor(Integer.parseInt(numDays), datesAsDate.toArray(new Date[datesAsDate.size()]));
    // Also registered under endVar, while TemplateWriter registers the returned object under the
    // %d name, so both names share one counter and _date.
    _gen.addVariable(endVar, xmlDep);
    return xmlDep;
  }

  public class XmlDateEmissionProcessor extends TemplateWriter.DateEmissionProcessor {
    private Date[] _startDates;
    int _counter = 0;

    public XmlDateEmissionProcessor(int numDays, Date[] startDates) {
      super(numDays);
      _startDates = startDates;
    }

    @Override
    public Iterator<String> iterator(String s) {
      ArrayList<String> al = new ArrayList<String>();
      al.add(get(s));
      return al.iterator();
    }

    @Override
    protected Date getStartDate(String line) {
      // Round robin: with dates [D0, D1], successive start lines get D0, D1, D0. With no parsed
      // dates, the modulo by zero throws ArithmeticException.
      int oldCounter = _counter;
      _counter++;
      _counter %= _startDates.length;
      _date = _startDates[oldCounter];
      return _date;
    }

    @Override
    protected Date getEndDate(String line) {
      return DateTimeUtil.addDays(_date, _daysDifferent, false);
    }

    @Override
    protected boolean isLineStart(String line) {
      // Start lines contain %dS and end lines contain %dE; get checks the start case first, so a
      // line with both is a start line.
      return line.matches(".*" + CUSTOM_VAR_INDICATOR + "S.*");
    }

    @Override
    protected boolean isLineEnd(String line) {
      return line.matches(".*" + CUSTOM_VAR_INDICATOR + "E.*");
    }

    @Override
    protected String getStartString(String line) {
      return "<StartEffectiveDate>" + line + "</StartEffectiveDate>";
    }

    @Override
    protected String getEndString(String line) {
      return "<EndEffectiveDate>" + line + "</EndEffectiveDate>";
    }

    @Override
    public void remove(String s) {

    }
  }
}
