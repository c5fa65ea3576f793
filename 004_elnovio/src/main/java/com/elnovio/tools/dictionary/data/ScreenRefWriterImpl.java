/*
 * Writes a collapsible HTML table for one entity field, listing the PCF screens that use it. The
 * usage data comes from a PCFMappingWriter that is built and run once, in the constructor. The
 * shared instance from instance() avoids rebuilding that mapping. writeScreenRefs looks up usages
 * by entity name and field name, sorts them, and prints a clickable span followed by a hidden
 * table. The ids of both elements come from the size of the caller's link list, and the new id is
 * then appended to that list. When a field has no usages, nothing is written and the list is left
 * unchanged.
 */
package com.elnovio.tools.dictionary.data;

import com.elnovio.tools.pcfmapping.FieldUsage;
import com.elnovio.tools.pcfmapping.PCFMappingWriter;

import gw.entity.IEntityType;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScreenRefWriterImpl implements ScreenRefWriter {
   private static ScreenRefWriter _instance;
   private PCFMappingWriter _map;

   public ScreenRefWriterImpl() {
      try {
         // The mapping is built eagerly, so each later lookup only reads it. Any failure aborts
         // construction as an unchecked exception.
         this._map = new PCFMappingWriter(null, null);
         this._map.runTool();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public void writeScreenRefs(IEntityType entityClass, String fieldName, String elementName, PrintWriter pw, List refItemLinks) {
      List refs = this._map.getUsages(entityClass.getName(), fieldName);
      if (refs != null && refs.size() > 0) {
         Collections.sort(refs);
         // The id is the number of blocks already written through this list. For example, with 3
         // earlier blocks the id is "3", so span showhideUI_3 toggles div UITable_3.
         String id = "" + refItemLinks.size();
         pw.println("<div class='screenrefbody'>");
         pw.println("<span id=showhideUI_" + id + " onclick='showAndHideUIDetails(\"UITable_" + id + "\", \"showhideUI_" + id + "\")' style='cursor:pointer'>");
         pw.println("<img src=\"../blackup.gif\" border=\"0\">Show user interface details...");
         pw.println("</span>");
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
         Iterator refIter = refs.iterator();

         while(refIter.hasNext()) {
            FieldUsage usage = (FieldUsage)refIter.next();
            pw.println("<tr>");
            pw.println("<td>" + usage.getPcfFile() + "</td>");
            pw.println("<td>" + usage.getLabel() + "</td>");
            pw.println("<td>" + usage.getValue() + "</td>");
            pw.println("<td>" + usage.getEditable() + "</td>");
            pw.println("<td>");
            Set pages = usage.getPages();
            if (pages != null) {
               Iterator pageIter = pages.iterator();

               // The outer loop body runs only once. It prints every page with a <br> between
               // pages but none after the last, then closes the cell and row and breaks.
               while(true) {
                  while(pageIter.hasNext()) {
                     String page = (String)pageIter.next();
                     pw.println(page);
                     if (pageIter.hasNext()) {
                        pw.println("<br>");
                     }
                  }

                  pw.println("</td>");
                  pw.println("</tr>");
                  break;
               }
            } else {
               pw.println("</td>");
               pw.println("</tr>");
            }
         }

         pw.println("</table>");
         pw.println("</div></div>");
         // Recording the id after writing means the next call gets the next number, so ids within
         // one list stay unique.
         refItemLinks.add(id);
      }
   }

   /**
    * The instance is created on first call and reused afterwards, so the PCF mapping is built only
    * once.
    */
   public static ScreenRefWriter instance() {
      if (_instance == null) {
         _instance = new ScreenRefWriterImpl();
      }

      return _instance;
   }
}
