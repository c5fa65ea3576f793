/*
 * Writes the shared HTML scaffolding for generated dictionary pages: a head with a stylesheet link
 * and inline JavaScript, a footer, collapsible boxes, title boxes and subsection anchors. A caller
 * writes writeHeader first, then body pieces, then writeFooter, all to one PrintWriter. Each
 * collapsible box takes its element ids from the static counter _refBoxes and then bumps it, so
 * this counter is state shared by every page written in the process. On load, the embedded
 * generateTOC script finds each div of class arraysbox written by writeSubsectionBox and inserts a
 * link bar before the element with id TOC written by writeTOCPlaceholder.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.tools.dictionary.common.TableRef;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractElementWriter {
    /**
     * The stylesheet and the toggle images are addressed as "../", so pages must sit one directory
     * below them; name goes into the title element as given.
     */
    public static void writeHeader(String name, PrintWriter pw, String cssFile) {
        pw.println("<html>");
        pw.println("<head>");
        pw.println("<title>" + name + "</title>");
        pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        pw.println("<LINK REL=\"StyleSheet\" HREF=\"../" + cssFile + "\" TYPE=\"text/css\"/>");
        // The script's toggles read style.display and swap the up and down arrow images;
        // popupDefinition places a div near the pointer and removes it on the next mouse move.
        // generateTOC adds a link and a " | " separator per section, drops the last separator and
        // inserts the bar only if more than one node remains: one section gives 2 nodes, then 1,
        // so no bar; two sections give 4, then 3, so a bar appears.
        pw.println(
            "<script language=\"JavaScript\"> \n" + "function showAndHideUIDetails(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" +
                "\n" + "   if (el.style.display==\"none\") {\n" + "      showUIDetails(theId, theLink);\n" + "   }\n" + "   else {\n" + "      hideUIDetails(theId, theLink);\n" + "   }\n" +
                "   return false;\n" + "}\n" + "\n" + "function showAndHideRefBox(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" +
                "\n" + "   if (el.style.display==\"none\") {\n" + "      showRefBox(theId, theLink);\n" + "   }\n" + "   else {\n" + "      hideRefBox(theId, theLink);\n" + "   }\n" + "   return false;\n" + "}\n" +
                "\n" + "function hideUIDetails(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" + "\n" +
                "   el.style.display=\"none\"; //hide element\n" + "   link.innerHTML = '<img src=\"../blackup.gif\" border=\"0\">Show user interface details...';\n" + "   return false;\n" + "}\n" + "\n" +
                "function showUIDetails(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" + "\n" +
                "   el.style.display=\"block\"; //show element\n" + "   link.innerHTML = '<img src=\"../blackdown.gif\" border=\"0\">Hide user interface details...';\n" +
                "   return false;\n" + "}" + "function hideRefBox(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" + "\n" +
                "   el.style.display=\"none\"; //hide element\n" + "   link.firstChild.src = '../blackup.gif';\n" + "   return false;\n" + "}\n" + "\n" +
                "function showRefBox(theId, theLink) {\n" + "   var el = document.getElementById(theId);\n" + "   var link = document.getElementById(theLink);\n" + "\n" +
                "   el.style.display=\"block\"; //show element\n" + "   link.firstChild.src='../blackdown.gif';\n" + "   return false;\n" + "}\n" + "function popupDefinition(event, def) {\n" +
                "   if(!event) var event = window.event;\n" + "   var popup = document.createElement('div');\n" + "   popup.style.position = 'absolute';\n" + "   var posx = 0;\n" + "   var posy = 0;\n" +
                "   if (event.pageX || event.pageY){\n" + "     posx = event.pageX;\n" + "     posy = event.pageY;\n" + "   }\n" + "   else if (event.clientX || event.clientY){\n" +
                "     posx = event.clientX + document.body.scrollLeft;\n" + "     posy = event.clientY + document.body.scrollTop;\n" + "   }\n" + "   popup.style.left = posx + 10;\n" +
                "   popup.style.top = posy + 7;\n" + "   popup.className = 'defPopup';\n" + "   popup.id = 'popup';\n" + "   popup.innerHTML = def;\n" +
                "   document.body.appendChild(popup);\n" + "   document.body.onmousemove = function() {document.body.removeChild(document.getElementById('popup')); document.body.onmousemove = null};\n" +
                "}\n" + "function generateTOC() {\n" + "   var tocdiv = document.createElement('div');\n" + "   tocdiv.className = 'TOC';\n" +
                "   var divs = document.body.getElementsByTagName('DIV');\n" + "   for(var i=0; i<divs.length; i++){\n" + "     if(divs[i].className == 'arraysbox'){\n" +
                "       var sectionName = divs[i].firstChild.nodeValue;\n" + "       var link = document.createElement('a');\n" + "       link.href = '#' + sectionName;\n" +
                "       link.appendChild(document.createTextNode(sectionName));\n" + "       tocdiv.appendChild(link);\n" + "       tocdiv.appendChild(document.createTextNode(' | '))\n" +
                "     }\n" + "   }\n" + "   if(tocdiv.childNodes.length > 0){\n" + "     tocdiv.removeChild(tocdiv.lastChild);\n" +
                "   }\n" + "   if(tocdiv.childNodes.length > 1){\n" + "     var placeholder = document.getElementById('TOC');\n" +
                "     placeholder.parentNode.insertBefore(tocdiv, placeholder);\n" + "   }\n" + "}\n" + "</script> ");
        pw.println("</head>");
        // generateTOC runs on load, after the whole body exists, so it can see every subsection
        // div and the TOC placeholder.
        pw.println("<body onload='generateTOC()'>");
    }

    public static void writeFooter(PrintWriter pw) {
        pw.println("</body>");
        pw.println("</html>");
    }

    /**
     * Shorthand for a "Referenced by: " box with fixed styling classes.
     */
    public static void writeRefBox(PrintWriter pw, TableRef[] refs) {
        writeRefBox(pw, "Referenced by: ", "refbox biglist odd", refs);
    }

    /**
     * Numeric suffix for the next box's reflink_N and refbox_N ids; nothing here resets it, so
     * numbers keep rising across boxes and pages.
     */
    static int _refBoxes = 0;

    /**
     * Links open in the frame named tableFrame and are separated by <br> with none after the last,
     * e.g. three refs give a<br>b<br>c. With an empty array nothing is written and no id is used.
     */
    static void writeRefBox(PrintWriter pw, String title, String refBoxClass,
                            TableRef[] refs) {
        StringBuffer refBuf = new StringBuffer();
        for (int i = 0; i < refs.length; i++) {
            refBuf.append("<A HREF=\"").append(refs[i].linkText).append("\" TARGET=\"tableFrame\">")
                .append(refs[i].linkName).append("</A>");
            if ( i < refs.length - 1) {
                refBuf.append("<br>");
            }
        }
        if ( refs.length > 0 ) {
            writeCollapsibleBox(pw, refBoxClass, title, refBuf.toString());
        }
    }

    /**
     * The clickable span and the inner div share the same counter value, which is only incremented
     * after both are written, e.g. the first box uses reflink_0 and refbox_0 and the next uses 1.
     * The inner div starts hidden and boxContents is written verbatim as HTML.
     */
    public static void writeCollapsibleBox(PrintWriter pw, String boxClass, String title, String boxContents) {
        pw.println("<div class=\"" + boxClass + "\">");
        pw.println(
            "<span id=\"reflink_" + _refBoxes + "\" class=\"reftext\" " + "onclick='showAndHideRefBox(\"refbox_" + _refBoxes + "\", \"reflink_" + _refBoxes + "\")'>" + "<img src=\"../blackup.gif\" border=\"0\">" +
                "<b>" + title + "</b></span>");
        pw.println("<div id=\"refbox_" + _refBoxes + "\" class=\"refbox_inner\" style=\"display:none;\">");
        pw.println(boxContents);
        pw.println("</div>");
        pw.println("</div>");
        _refBoxes++;
    }

    /**
     * Uses the "pagetitle" class, an empty nameDesc and no attributes.
     */
    public static void writeTitleBox(String name, String desc, PrintWriter pw) {
        writeTitleBox(name, desc, pw, "pagetitle", Collections.EMPTY_LIST);
    }

    public static void writeTitleBox(String name, String nameDesc, String desc, PrintWriter pw) {
        writeTitleBox(name, nameDesc, desc, pw, "pagetitle", Collections.EMPTY_LIST);
    }

    public static void writeTitleBox(String name, String desc, PrintWriter pw, String spanClass, List attributes) {
        writeTitleBox(name, "", desc, pw, spanClass, attributes);
    }

    /**
     * The description always goes into a collapsed box, even when empty, so every title box uses
     * up one counter value. The attribute line appears only for a non-empty list, its items joined
     * with ", ".
     */
    public static void writeTitleBox(String name, String nameDesc, String desc, PrintWriter pw, String spanClass, List attributes) {
        pw.println("<div class=\"titlebox\">");
        pw.println("<div class=\"" + spanClass + "\">" + name + " <span class=\"entityname\">" + nameDesc + "</span></div>");
        writeCollapsibleBox(pw, "desc", "Description", desc);
        if (!attributes.isEmpty()) {
            pw.println("<div class=\"desc\">Attributes: " + StringUtils.join(attributes.iterator(), ", ") + "</div>");
        }
        pw.println("</div>");
    }

    /**
     * generateTOC links to '#' plus the div's first text node, so the anchor name and the div text
     * must be the same string for the links to resolve.
     */
    public static void writeSubsectionBox(String subsection, PrintWriter pw) {
        pw.println("<a name=\"" + subsection + "\"></a>" + 
            "" + "<div class=\"arraysbox\">" + subsection + "</div>");
    }

    /**
     * generateTOC inserts the section link bar directly before this element.
     */
    protected void writeTOCPlaceholder(PrintWriter pw) {
        pw.println("<a id='TOC'></a>");
    }
}
