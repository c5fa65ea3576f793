/*
 * Reads an HTML report as text, one line at a time, and for a given class name counts the lines
 * naming that class and groups the com.elnovio lines that precede each "[Java Frame]" line into
 * stacks. Each line is first reduced to its text by dropping tags and character entities. Reading
 * stops at the "Direct paths" heading; then the totals and each distinct stack with its number of
 * occurrences are printed, most frequent first.
 */
package com.elnovio.tools.util;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class YourKitSnapshotParser {

  /**
   * A stack text paired with how often it occurred, ordered for printing.
   */
  private static class RefStack implements Comparable {

    Integer count;
    String stack;

    public RefStack(Integer count, String stack) {
      this.count = count;
      this.stack = stack;
    }

    public int compareTo(Object o) {
      // Negating the count comparison puts larger counts first, e.g. a stack seen 5 times prints
      // before one seen 2 times.
      int result = -count.compareTo(((RefStack) o).count);
      // equal counts are ordered by stack so that no entry is dropped from a sorted set
      return result != 0 ? result : stack.compareTo(((RefStack) o).stack);
    }

    public String toString() {
      return "[" + count + "]\n" + stack;
    }
  }

  public static void main(String[] args) {
    try {
      printRefRoots("c:/dev/mem/nvvForm2.html", "com.elnovio.pl.system.bundle.EntityBundleImpl");
      printRefRoots("c:/dev/mem/nvvForm2.html", "com.elnovio.cc.web.nvv.NVVFormManager$FormEntry");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void printRefRoots(String file, String clazz) throws IOException {
    int instanceCount = 0;
    int refCount = 0;
    Map<String, Integer> refs = new HashMap<String, Integer>();
    StringBuffer keyBuf = new StringBuffer();

    try (BufferedReader reader = new BufferedReader(FileUtil.getFileReader(file))) {
    while (true) {
      StringBuilder buf = new StringBuilder();
      String line = reader.readLine();
      if (line == null) {
        break;
      }
      // Both flags reset on each line, so a tag split across lines leaks text into the next line.
      boolean inTag = false;
      boolean inEntity = false;
      for (int i = 0; i < line.length(); i++) {
        char ch = line.charAt(i);
        if (!inTag && ch == '<') {
          inTag = true;
        }
        else if (inTag && ch == '>') {
          inTag = false;
        }
        else if (!inTag && !inEntity && ch == '&') {
          inEntity = true;
        }
        else if (!inTag && inEntity && ch == ';') {
          inEntity = false;
        }
        else if (!(inTag || inEntity)) {
          buf.append(ch);
        }
      }
      String tagsStripped = buf.toString();
      if (tagsStripped.indexOf(" Direct paths (see also reverse paths):") >= 0) {
        break;
      }
      if (tagsStripped.startsWith(" ") || tagsStripped.startsWith("\n")) {
        continue;
      }

      // A line naming the target class is only counted as an instance and is not added to the
      // stack text.
      if (tagsStripped.indexOf(clazz) >= 0) {
        instanceCount++;
      }

      else if (tagsStripped.indexOf("com.elnovio.") >= 0) {
        // A line without '(' is kept whole. Example: "com.elnovio.A (x)" gives
        // "com.elnovio.A", dropping the character just before '('.
        int paren = tagsStripped.indexOf('(');
        String noRef  = paren > 0 ? tagsStripped.substring(0, paren - 1) : tagsStripped;
        keyBuf.append(noRef);
        keyBuf.append("\n");
      }


      // A Java frame line closes the current stack: the text gathered so far, including this line
      // if it was appended above, becomes the key whose count rises by one, and the buffer starts
      // afresh.
      if (tagsStripped.indexOf("[Java Frame]") >= 0) {
        refCount++;
        String key = keyBuf.toString();
        keyBuf = new StringBuffer();
        Integer count = refs.get(key);
        // A stack seen for the first time starts at zero so the increment below records one
        // occurrence.
        if (count == null) {
          count = 0;
        }
        count++;
        refs.put(key, count);
      }
    }
    }

    System.out.println("Instance count: " + instanceCount);
    System.out.println("Ref count: " + refCount);
    System.out.println("");

    Iterator i  = refs.entrySet().iterator();
    Set<RefStack> sort = new TreeSet<RefStack>();
    while (i.hasNext()) {
      Map.Entry e = (Map.Entry) i.next();
      sort.add(new RefStack((Integer)e.getValue(), (String)e.getKey()));
    }

    i = sort.iterator();
    while (i.hasNext()) {
      RefStack refStack = (RefStack) i.next();
      System.out.println(refStack);
    }
  }
}
