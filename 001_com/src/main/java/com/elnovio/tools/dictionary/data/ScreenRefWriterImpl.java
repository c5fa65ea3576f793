/*
 * Writes a collapsible HTML table of the page configuration usages of one entity field. The usages
 * come from a PCFMappingWriter that is run once when the object is built. instance() hands out one
 * shared object, created on its first call. Each table gets an id equal to the size of
 * refItemLinks before the call, and that id is appended afterwards, so the caller's list both
 * numbers the tables and records which ones were written.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.tools.pcfmapping.FieldUsage;
import com.elnovio.tools.pcfmapping.PCFMappingWriter;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScreenRefWriterImpl implements ScreenRefWriter {

  /**
   * Created on the first instance() call and reused after that.
   */
  private static ScreenRefWriter _instance;

  private PCFMappingWriter _map;

  public ScreenRefWriterImpl() {
    // The mapping tool runs up front, so any failure shows during construction, with checked
    // exceptions wrapped in RuntimeException.
    try {
      _map = new PCFMappingWriter(null, null);
      _map.runTool();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static ScreenRefWriter instance() {
    if (_instance == null) {
      _instance = new ScreenRefWriterImpl();
    }

    return _instance;
  }

  public void writeScreenRefs(String entityName, String fieldName, CheckedPrintWriter pw, List refItemLinks)
      throws IOException {
    List refs = _map.getUsages(entityName, fieldName);

    // With no usages (null or empty) nothing is written and refItemLinks is left unchanged.
    if (refs != null && refs.size() > 0) {
      // Sorts the returned list in place, relying on its elements being comparable.
      Collections.sort(refs);

      // For example, with two ids already in refItemLinks the id is "2", giving span showhideUI_2
      // and div UITable_2, which the onclick toggles.
      String id = "" + refItemLinks.size();
      pw.println("<div class='screenrefbody'>");
      pw.println("<span id=showhideUI_" + id + " onclick='showAndHideUIDetails(\"UITable_" + id +
          "\", \"showhideUI_" + id + "\")' style='cursor:pointer'>");
      pw.println("<img src=\"../../res/blackup.gif\" border=\"0\">Show user interface details...");
      pw.println("</span>");
      // Hidden until showAndHideUIDetails toggles it.
      pw.println("<div id='UITable_" + id + "' style='display:none'>");
      pw.println("Used in:<br>");
      pw.println("<table class='screenreftable' border='1'>");

      pw.println("<tr>");
      pw.println("<th>PCF file</th>");
      pw.println("<th>Label</th>");
      pw.println("<th>Value</th>");
      pw.println("<th>Editable</th>");
      pw.println("<th>Pages</th>");
      pw.println("</tr>");

      for (Iterator iterator = refs.iterator(); iterator.hasNext();) {
        FieldUsage usage = (FieldUsage) iterator.next();
        pw.println("<tr>");
        pw.println("<td>" + usage.getPcfFile() + "</td>");
        pw.println("<td>" + usage.getLabel() + "</td>");
        pw.println("<td>" + usage.getValue() + "</td>");
        pw.println("<td>" + usage.getEditable() + "</td>");
        pw.println("<td>");

        Set pages = usage.getPages();
        // Pages are separated by <br> with none after the last one; a null set leaves the cell
        // empty.
        if (pages != null) {
          for (Iterator i2 = pages.iterator(); i2.hasNext();) {
            String page = (String) i2.next();
            pw.println(page);
            if (i2.hasNext()) {
              pw.println("<br>");
            }
          }
        }

        pw.println("</td>");
        pw.println("</tr>");
      }
      pw.println("</table>");
      pw.println("</div></div>");

      // Appended last, so the next table written gets the next number.
      refItemLinks.add(id);
    }
  }
}
