/*
 * Static helpers that write the HTML pieces shared by the dictionary pages: a header that links a
 * stylesheet and script, title boxes, collapsible boxes, subsection anchors, reference link boxes
 * and the closing tags. A page is built by calling writeHeader first and writeFooter last, with
 * the box writers in between, since writeHeader leaves html and body open. Collapsible boxes take
 * their element ids from the static _refBoxes counter, and writeRefItemJavascript reads the static
 * refItemLinks list, so both are shared by all callers of this class.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.reader.EntityTableRef;
import com.elnovio.tools.dictionary.images.StaticResource;
import com.elnovio.util.io.CheckedPrintWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractNodeWriter {

  /**
   * Prefixed to the stylesheet and arrow image paths, so those files resolve two directories above
   * the page; the script path in writeHeader repeats the same prefix literally, so changing this
   * field does not move the script.
   */
  static String RES_DIRECTORY = "../../res/";

  public static void writeHeader(String pageTitle, CheckedPrintWriter pw, String cssFile) throws IOException {
    pw.println("<html>");
    pw.println("<head>");
    pw.println("<title>" + pageTitle + "</title>");
    pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
    pw.println("<LINK REL=\"StyleSheet\" HREF=\"" + RES_DIRECTORY + cssFile + "\" TYPE=\"text/css\"/>");
    pw.println("<script language=\"JavaScript\" src=\"../../res/dictionaryui.js\"></script>\n");
    pw.println("</head>");
    // The body element stays open until writeFooter closes it.
    pw.println("<body onload='generateTOC()'>");
  }

  public static void writeTitleBox(String name, String nameDesc, String desc, CheckedPrintWriter pw) throws IOException {
    // Uses the 'pagetitle' class and an empty attribute list, so no Attributes line is printed.
    writeTitleBox(name, nameDesc, desc, pw, "pagetitle", Collections.<String>emptyList());
  }

  public static void writeTitleBox(String name, String desc, CheckedPrintWriter pw, String spanClass, List attributes) throws IOException {
    // Passes an empty nameDesc, which leaves the entityname span empty.
    writeTitleBox(name, "", desc, pw, spanClass, attributes);
  }

  /**
   * name, nameDesc and desc are written as given, so callers can pass HTML such as links; desc is
   * placed in a collapsible Description box.
   */
  public static void writeTitleBox(String name, String nameDesc, String desc, CheckedPrintWriter pw, String spanClass, List attributes) throws IOException {
    pw.println("<div class=\"titlebox\">");
    pw.println("<div class=\"" + spanClass + "\">" + name + " <span class=\"entityname\">" + nameDesc + "</span></div>");
    writeCollapsibleBox(pw, "desc", "Description", desc);
    // attributes must not be null, since isEmpty is called on it; for example [a, b] prints
    // 'Attributes: a, b'.
    if (!attributes.isEmpty()) {
      pw.println("<div class=\"desc\">Attributes: " + StringUtils.join(attributes.iterator(), ", ") + "</div>");
    }
    pw.println("</div>");
  }

  /**
   * Number shared by each collapsible box's reflink_ and refbox_ ids; it is static, so numbering
   * continues across pages rather than restarting per file.
   */
  static int _refBoxes = 0;

  /**
   * Ids of the UI detail tables that the show/hide-all javascript toggles.
   */
  public static List<String> refItemLinks;

  /**
   * Writes a clickable title span and a content div that starts hidden, linked by the current
   * _refBoxes value; when the counter is 3 the onclick passes refbox_3 and reflink_3 to
   * showAndHideRefBox.
   */
  public static void writeCollapsibleBox(CheckedPrintWriter pw, String boxClass, String title, String boxContents) throws IOException {
    pw.println("<div class=\"" + boxClass + "\">");
    pw.println("<span id=\"reflink_" + _refBoxes + "\" class=\"reftext\" onclick='showAndHideRefBox(\"refbox_" + _refBoxes + "\", \"reflink_" + _refBoxes + "\")'><img src=\"" + RES_DIRECTORY + StaticResource.UP_ARROW.getFileName() + "\" border=\"0\"><b>" + title + "</b></span>");

    pw.println("<div id=\"refbox_" + _refBoxes + "\" class=\"refbox_inner\" style=\"display:none;\">");
    pw.println(boxContents);
    pw.println("</div>");
    pw.println("</div>");
    // Incremented only after both ids are written, so the span and the div carry the same number
    // and the next box gets a new one.
    _refBoxes++;
  }

  protected static void writeTOCPlaceholder(CheckedPrintWriter pw) throws IOException {
    pw.println("<a id='TOC'></a>");
  }

  public static void writeSubsectionBox(String subsection, CheckedPrintWriter pw) throws IOException {
    // The subsection text serves as both the anchor name and the visible label.
    pw.println("<a name=\"" + subsection + "\"></a><div class=\"arraysbox\">" + subsection + "</div>");
  }

  public static void writeFooter(CheckedPrintWriter pw) throws IOException {
    pw.println("</body>");
    pw.println("</html>");
  }

  static void writeRefBox(String name, CheckedPrintWriter pw, String title, String refBoxClass, List<EntityTableRef> refs, EntityModelReferenceData refData) throws IOException {
    // A null list writes nothing, and an empty list writes nothing because of the size check
    // below.
    if (refs != null) {
      StringBuilder refBuf = new StringBuilder();
      int i = 0;
      for (EntityTableRef ref : refs) {
        // Each link goes one level up into the full view's subdirectory, to the page refData gives
        // for the referenced table, and is labelled table.field.
        refBuf.append("<A HREF=\"../").append(EntityTableViewType.FULL_VIEW.getViewSubDirectory())
            .append(refData.getTypePage(ref.getLinkTable())).append("\" TARGET=\"tableFrame\">")
            .append(ref.getLinkTable() + "." + ref.getLinkField()).append("</A>");
        // Puts <br> between links but not after the last one; three refs give two breaks.
        if (i < refs.size() - 1) {
          refBuf.append("<br>");
        }
        i++;
      }

      if (refs.size() > 0) {
        writeCollapsibleBox(pw, refBoxClass, title, refBuf.toString());
      }
    }
  }

  /**
   * Writes the javascript functions that show or hide all of the UI detail boxes when the
   * 'showAllElements' link is clicked.
   */
  static void writeRefItemJavascript(CheckedPrintWriter pw) throws IOException {
    // refItemLinks must be assigned before this runs, because both loops iterate over it.
    pw.println("<script language=\"JavaScript\">\n" +
        "function showAllUIDetails() {");

    // Each id X produces a call on the pair UITable_X and showhideUI_X.
    for (String refItemLink : refItemLinks) {
      pw.println("showUIDetails('UITable_" + refItemLink + "', 'showhideUI_" + refItemLink + "');");
    }
    // After expanding everything, the link text and handler switch to the hide function; returning
    // false from the onclick handler stops the link's default navigation.
    pw.println("var link = document.getElementById('showAllElements');\n" +
        "  link.innerHTML = 'Hide user interface details on all fields';\n" +
        "  link.onclick = hideAllUIDetails;\n" +
        "  return false;\n" +
        "}");

    // Mirror of the show function: it collapses the same ids and switches the link back to
    // showing.
    pw.println("function hideAllUIDetails() {");
    for (String refItemLink : refItemLinks) {
      pw.println("hideUIDetails('UITable_" + refItemLink + "', 'showhideUI_" + refItemLink + "');");
    }
    pw.println("var link = document.getElementById('showAllElements');\n" +
        "  link.innerHTML = 'Show user interface details on all fields';\n" +
        "  link.onclick = showAllUIDetails;\n" +
        "  return false;\n" +
        "}\n" +
        "</script>\n");
  }

  /**
   * Builds 'table.column = desc': a null table gives '.column', a null column gives just the table
   * name, and both null give ' = desc'.
   */
  protected static void printDescription(String table, String column, String desc, CheckedPrintWriter pw) throws IOException {
    String key = "";
    if (table != null) {
      key += table;
    }
    if (column != null) {
      key += "." + column;
    }
    pw.println(key + " = " + desc);
  }
}
