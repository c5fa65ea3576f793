package com.elnovio.tools.apidiff;

import gw.util.ProcessStarter;
import gw.util.Shell;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Migrates old IGosuObjects exceptions.txt changes to the new apidiffs.txt format.
 * To migrate previous changes, for example for AccountBuilder use:
 * <pre>
 * java -cp build:custom com.elnovio.tools.apidiff.MigrateOldExceptionsChangesToApidiffs //depot/eng/pl/carbon/merge/app-ab/ab-test/apidiff/exceptions-6.txt#20 /eng/cmerge/app-ab/ab-test/apidiff/apidiffs.txt /tmp/apidiffs.txt abBranch
 * </pre>
 * or for xContact use:
 * <pre>
 * java -cp build:custom com.elnovio.tools.apidiff.MigrateOldExceptionsChangesToApidiffs //depot/eng/pl/carbon/merge/app-xcon/xcentral/apidiff/exceptions.txt#5 /eng/cmerge/app-xcon/xcentral/apidiff/apidiffs.txt /tmp/apidiffs.txt xcentralBranch
 * </pre>
 * Then check the output file.
 * If the content is OK, then you can:
 * <pre>
 * cp /tmp/apidiffs.txt /eng/cmerge/app-(ab|xcon)/(ab|xcentral)/apidiff/apidiffs.txt
 * </pre>
 * It is possible the file needs to be reformatted - depending on the Gosu docs generation tool this might be needed to make sure all changes appear when the docs get generated, so <pre>svn update</pre> will most likely show a diff.
 * Simply choose the original content and <pre>svn resolve --recursive</pre>.
 */
public class MigrateOldExceptionsChangesToApidiffs {
  /**
   * It takes exactly four arguments: exceptions file revision, current apidiffs file, output file
   * and the rev tag for records that have no match. Any other count prints usage and exits with 1.
   */
  public static void main(String ... args) {
    if (args.length != 4) {
      System.err.println("Usage: java "+MigrateOldExceptionsChangesToApidiffs.class.getName()+
                         " <lastExceptionsRev> <currentApidiffs> <output> <defaultRevTag>");
      System.err.println("  Example: //depot/eng/pl/carbon/merge/app-ab/ab-test/apidiff/exceptions-6.txt#20 " +
                         "/eng/cmerge/app-ab/ab-test/apidiff/apidiffs.txt /tmp/apidiffs.txt abBranch");
      System.exit(1);
    }
    final String lastExceptionsRev = args[0];
    final String currentApiDiffs = args[1];
    final String output = args[2];
    final String defaultRevTag = args[3];

    MigrateOldExceptionsChangesToApidiffs migrate = new MigrateOldExceptionsChangesToApidiffs(defaultRevTag);
    migrate.migrate(lastExceptionsRev, currentApiDiffs, output);
  }

  /**
   * Insertion order is kept, so leftover records are appended in exceptions-file order and the
   * prefix search below takes the earliest match.
   */
  private Map<String, ExceptionsRecord> _records = new LinkedHashMap<String, ExceptionsRecord>();
  private final String _defaultRevTag;

  public MigrateOldExceptionsChangesToApidiffs(String defaultRevTag) {
    _defaultRevTag = defaultRevTag;
  }

  /**
   * The exceptions records must be loaded first, because enhanceApiDiffs consumes _records.
   */
  public void migrate(String exceptionsRev, String apiDiffs, String output) {
    // read old exceptions records into memory
    Shell.buildProcess("p4 print -q \"" + exceptionsRev + "\"")
        .withStdOutHandler(new ExceptionsOutputHandler())
        .exec();

    // process current apiDiffs - removing all existing renames found in old exceptions records
    enhanceApiDiffs(apiDiffs, output);

    System.out.println("Result written to "+output);
  }

  private void enhanceApiDiffs(String apiDiffs, String output) {
    BufferedReader reader = null;
    PrintWriter writer = null;
    try {
      reader = new BufferedReader(StreamUtil.getInputStreamReader(new FileInputStream(apiDiffs)));
      writer = new PrintWriter(StreamUtil.getOutputStreamWriter(new FileOutputStream(output, false)));
      ApidiffsRecord apidiffsRecord;
      while ((apidiffsRecord = readNextApidiffsRecord(reader, writer)) != null) {
        // now check if we have match for the record
        ExceptionsRecord record = _records.remove(apidiffsRecord._key);
        if (record == null) {
          // try to replace with 'rename' record
          String renameKey = apidiffsRecord._key.replaceFirst("^remove", "rename");
          record = null;
          Iterator<Map.Entry<String, ExceptionsRecord>> it = _records.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry<String, ExceptionsRecord> entry = it.next();
            if (entry.getKey().startsWith(renameKey)) {
              record = entry.getValue();
              it.remove();
              break;
            }
          }
          if (record != null) {
            // On a rename match only the key changes. The apidiffs description and rev are kept.
            apidiffsRecord._key = record._key; // update key to rename
          }
        } else {
          // An empty apidiffs description takes the exceptions one. A differing non-empty one is
          // kept, and both are printed: "original" is the apidiffs text, "incoming" the exceptions
          // text.
          if (apidiffsRecord._description.length() > 0 && !record._description.equals(apidiffsRecord._description)) {
            System.err.println("\ndescription conflict for ["+apidiffsRecord._key+"] - sticking with original");
            System.err.println("------- original: -------");
            System.err.print(apidiffsRecord._description);
            System.err.println("------- incoming: -------");
            System.err.print(record._description);
          } else {
            apidiffsRecord._description = record._description;
          }
        }
        // write out the apidiffs record
        writer.println(apidiffsRecord);
      }
      // now add the remaining unmatched records
      for (ExceptionsRecord record : _records.values()) {
        apidiffsRecord = new ApidiffsRecord();
        apidiffsRecord._key = record._key;
        // Records with no apidiffs counterpart get the default rev tag from the command line.
        apidiffsRecord._rev = _defaultRevTag;
        apidiffsRecord._description = record._description;

        writer.println(apidiffsRecord);
      }
      writer.flush();
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        // Both streams are closed even after a failure. A close error is only printed.
        StreamUtil.close(reader, writer);
      } catch (IOException e) {
        System.err.println(e);
      }
    }
  }

  /**
   * A record is a key line starting with "rename" or "remove", one rev line, then description
   * lines up to a blank line or end of file. Other lines are copied through trimmed. The consumed
   * blank line comes back because the description ends with "\n" and println adds one more.
   */
  private ApidiffsRecord readNextApidiffsRecord(BufferedReader reader, PrintWriter out) throws IOException {
    String line;
    // read key (copy any other lines, such as empty lines and comments, through unchanged)
    while ((line = readNextLineTrimmed(reader)) != null && !(line.startsWith("rename") || line.startsWith("remove"))) {
      out.println(line);
    }
    if (line != null) {
      ApidiffsRecord record = new ApidiffsRecord();
      record._key = line;
      // read rev
      line = readNextLineTrimmed(reader);
      record._rev = line;
      // read description
      while ((line = readNextLineTrimmed(reader)) != null && line.length() > 0) {
        record._description += line +"\n";
      }
      return record;
    }
    return null;
  }

  private String readNextLineTrimmed(BufferedReader reader) throws IOException {
    String line = reader.readLine();
    if (line != null) {
      line = line.trim();
    }
    return line;
  }

  class ExceptionsOutputHandler implements ProcessStarter.OutputHandler {
    /**
     * Description lines before the first key go into this unregistered record and are dropped.
     */
    private ExceptionsRecord _record = new ExceptionsRecord();

    public void handleLine(String line) {
      line = line.trim();
      // Blank lines are skipped, so they never end up inside a description.
      if (line.trim().length() > 0) {
        if (line.startsWith("rename") || line.startsWith("remove")) {
          // remove duplicate spaces
          line = clean(line);
          // save rename/remove record
          _record = new ExceptionsRecord();
          _record._key = line;
          // A duplicate key replaces the earlier record but keeps its original position in the
          // map.
          _records.put(_record._key, _record);
        } else {
          // aggregate the record description
          _record._description += line +"\n";
        }
      }
    }
  }

  private String clean(String s) {
    // Runs of whitespace collapse to one space, for example "rename  a   b" becomes "rename a b".
    return s.replaceAll("\\s+", " ");
  }

  static class ExceptionsRecord {
    String _key;
    String _description = "";

    @Override
    public String toString() {
      return _key + "\n" + _description;
    }
  }

  static class ApidiffsRecord {
    String _key;
    String _rev;
    String _description = "";

    @Override
    public String toString() {
      return _key + "\n" + _rev + "\n" + _description;
    }
  }
}
