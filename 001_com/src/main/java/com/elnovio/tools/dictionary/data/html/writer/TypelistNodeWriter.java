/*
 * Renders one typelist node as an HTML page in the output directory, named after the node id plus
 * "_tl.html". The public write method writes the sections in a fixed order: header, title box,
 * attributes, referenced-by box, contents placeholder, typecode table with a detail block per
 * code, typefilters, then footer. The page writer is opened in try-with-resources, so the file is
 * closed even when a section throws, and every private helper writes to that one writer. When a
 * description writer is given, the title box and each typecode detail also pass their description
 * to printDescription; a null description writer skips that.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.Category;
import com.elnovio.tools.dictionary.data.xml.schema.model.Exclude;
import com.elnovio.tools.dictionary.data.xml.schema.model.Include;
import com.elnovio.tools.dictionary.data.xml.schema.model.Localization;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeCode;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeFilter;
import com.elnovio.tools.dictionary.data.xml.schema.model.TypeList;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TypelistNodeWriter extends AbstractNodeWriter {
  /**
   * The output path is built by plain string concatenation, so outputDir must already end with a
   * separator: "out/" with id "State" gives "out/State_tl.html".
   */
  public static void write(TypeList typelistNode, String outputDir, EntityModelReferenceData refData, CheckedPrintWriter descriptionWriter) throws IOException {
    String typelistName = typelistNode.getId();
    File resultFile = new File(outputDir + typelistName + "_tl.html");
    try (CheckedPrintWriter pw = new CheckedPrintWriter(FileUtil.getFileWriter(resultFile))) {
      writeHeader(typelistName, pw, "dictionary.css");

      writeTitleBox(typelistNode, pw, typelistName, descriptionWriter);
      writeAttributesBox(typelistNode, pw);
      // The reference list is looked up by the same id used for the file name and is passed on
      // without a null check.
      writeRefBox(typelistName, pw, "Referenced by: ", "refbox biglist odd", (List) refData.getTypelistRefs().get(typelistName), refData);
      writeTOCPlaceholder(pw);
      writeTypecodes(typelistNode, pw, typelistName, descriptionWriter);
      writeTypefilters(typelistNode, pw, typelistName);

      writeFooter(pw);
    }
  }

  private static void writeTypefilters(TypeList typelistNode, CheckedPrintWriter pw, String typelistName) throws IOException {
    List<TypeFilter> typeFilters = typelistNode.getTypeFilters();
    // An empty filter list writes nothing at all, not even the "Typefilters" heading.
    if (typeFilters.size() > 0) {
      writeSubsectionBox("Typefilters", pw);
      for(TypeFilter typeFilter : typeFilters) {
        writeTypefilter(typeFilter, pw, typelistName);
      }
    }
  }

  private static void writeTypefilter(TypeFilter typeFilter, CheckedPrintWriter pw, String typelistName) throws IOException {
    String name = typeFilter.getName();
    String desc = typeFilter.getDescription();
    pw.println("<div class='subtypebox'>");
    // A missing filter description becomes an empty string, and filter titles get an empty
    // reference list.
    writeTitleBox(name, (desc != null) ? desc : "", pw, "filtertitle", Collections.EMPTY_LIST);
    pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
    pw.println("<tr class=\"typelistheader\">");
    pw.println("<td>Type</td>");
    pw.println("<td>Code</td>");
    pw.println("</tr>");
    // Rows are grouped by kind (all categories, then includes, then excludes), not interleaved in
    // any source order.
    writeCategories(typeFilter, pw, typelistName);
    writeIncludes(typeFilter, pw);
    writeExcludes(typeFilter, pw);
    pw.println("</table>");
    pw.println("</div>");
  }

  private static void writeExcludes(TypeFilter typeFilter, CheckedPrintWriter pw) throws IOException {
    List<Exclude> excludes = typeFilter.getExcludes();
    for(Exclude exclude : excludes) {
      String code = exclude.getCode();
      pw.println("<tr>");
      pw.println("<td>Exclude</td>");
      // The "#code" link points at the anchor that writeTypecodeDetail writes for each typecode on
      // this same page.
      pw.println("<td><A HREF=\"#" + code + "\" TARGET=\"tableFrame\">" + code + "</A></td>");
      pw.println("</tr>");
    }
  }

  private static void writeIncludes(TypeFilter typeFilter, CheckedPrintWriter pw) throws IOException {
    List<Include> includes = typeFilter.getIncludes();
    for(Include include : includes) {
      String code = include.getCode();
      pw.println("<tr>");
      pw.println("<td>Include</td>");
      pw.println("<td><A HREF=\"#" + code + "\" TARGET=\"tableFrame\">" + code + "</A></td>");
      pw.println("</tr>");
    }
  }

  private static void writeCategories(TypeFilter typeFilter, CheckedPrintWriter pw, String typelistName) throws IOException {
    List<Category> categories = typeFilter.getCategories();
    for(Category category : categories) {
      String catCode = category.getCode();
      String listName = category.getListName();
      // A category is local when it names no list or names this typelist, ignoring case. For
      // typelist "State", code "CA" with list "state" links to "#CA" labelled "CA", while list
      // "Country" with code "US" links to "Country_tl.html#US" labelled "Country.US".
      boolean isLocal = (listName == null || typelistName.equalsIgnoreCase(listName));
      pw.println("<tr>");
      pw.println("<td>Category</td>");
      String codePage, codeName;
      if (isLocal) {
        codePage = "#" + catCode;
        codeName = catCode;
      } else {
        codePage = listName + "_tl.html#" + catCode;
        codeName = listName + "." + catCode;
      }
      pw.println("<td><A HREF=\"" + codePage + "\" TARGET=\"tableFrame\">" + codeName + "</A></td>");
      pw.println("</tr>");
    }
  }


  /**
   * Two passes over the same list put the whole summary table ahead of the detail blocks, in
   * matching order. The code links in the summary rows jump to the anchors written by the second
   * pass.
   */
  private static void writeTypecodes(TypeList typelistNode, CheckedPrintWriter pw, String typelistName, CheckedPrintWriter descriptionWriter) throws IOException {
    writeSubsectionBox("Typecodes", pw);
    pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"3\" CELLSPACING=\"0\">");
    pw.println("<tr class=\"typelistheader\">");
    pw.println("<td>Code</td>");
    pw.println("<td>Name</td>");
    pw.println("<td>Description</td>");
    pw.println("<td>Priority</td>");
    pw.println("<td>Internal</td>");
    pw.println("<td>Retired</td>");
    pw.println("</tr>");
    List<TypeCode> typecodes = typelistNode.getTypeCodes();
    for(TypeCode typecode : typecodes) {
      writeTypecodeRow(typecode, pw);
    }
    pw.println("</table>");
    for(TypeCode typecode : typecodes) {
      writeTypecodeDetail(typecode, pw, typelistName, descriptionWriter);
    }
  }

  private static void writeTypecodeDetail(TypeCode typecode, CheckedPrintWriter pw, String typelistName, CheckedPrintWriter descriptionWriter) throws IOException {
    String code = typecode.getCode();
    String desc = typecode.getDescription();
    pw.println("<div class='subtypebox'>");
    // The anchor name is the raw code and is unquoted. It is the target of every "#code" link on
    // the page: summary rows, includes, excludes and local categories.
    pw.println("<a name=" + code + "></a>");
    writeTitleBox(code, (desc != null) ? desc : "", pw, "filtertitle", Collections.emptyList());
    writeTypecodeCategories(typecode, pw);
    writeTypecodeLocalizations(typecode, pw);
    pw.println("</div>");

    // The description file is keyed by the typecode's name, whereas the anchor and title use its
    // code.
    if(descriptionWriter != null)
      printDescription(typelistName, typecode.getName(), desc, descriptionWriter);
  }

  private static void writeTypecodeLocalizations(TypeCode typecode, CheckedPrintWriter pw) throws IOException {
    String code = typecode.getCode();
    List<Localization> localizations = typecode.getLocalizations();
    // A typecode without localizations gets no heading and no table.
    if (localizations.size() > 0) {
      writeSubsectionBox("Localizations", pw);
      pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"3\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Locale</td>");
      pw.println("<td>Name</td>");
      pw.println("<td>Description</td>");
      pw.println("</tr>");
      for (Localization locale : localizations) {
        String localeCode = locale.getLocaleCode();
        String name = locale.getName();
        String desc = locale.getDescription();
        writeLocalizationRow(localeCode, name, desc, pw);
      }
      pw.println("</table>");
    }
  }

  /**
   * A null name or description is written as a non-breaking space so the cell still renders. The
   * locale is printed as given.
   */
  private static void writeLocalizationRow(String locale, String name, String desc, CheckedPrintWriter pw) throws IOException {
    pw.println("<tr valign=\"top\">");
    pw.println("<td>" + locale + "</td>");
    pw.print("<td>");
    if (name != null)
      pw.print(name);
    else
      pw.print("&nbsp;");
    pw.println("</td>");
    pw.print("<td>");
    if (desc != null)
      pw.print(desc);
    else
      pw.print("&nbsp;");
    pw.println("</td>");
    pw.println("</tr>");
  }

  /**
   * Unlike the localization section, the "Categories" heading and the list are always written, so
   * a typecode with no categories gets an empty list.
   */
  private static void writeTypecodeCategories(TypeCode typecode, CheckedPrintWriter pw) throws IOException {
    writeSubsectionBox("Categories", pw);
    List<Category> categories = typecode.getCategories();
    pw.println("<ul>");
    for(Category cat : categories) {
      pw.println("<li>");
      String listName = cat.getListName();
      String categoryCode = cat.getCode();
      // Unlike writeCategories, the list name is always used here, even for this typelist. With a
      // code the link goes to "List_tl.html#code", and without one it goes to the top of
      // "List_tl.html".
      if (categoryCode != null)
        pw.print("<A HREF=\"" + listName + "_tl.html#" + categoryCode + "\" TARGET=\"tableFrame\">" + listName + "." + categoryCode + "</A>");
      else
        pw.print("<A HREF=\"" + listName + "_tl.html" + "\" TARGET=\"tableFrame\">" + listName + "</A>");
      pw.println("</li>");
    }
    pw.println("</ul>");
  }

  /**
   * A priority of -1 is shown as a single spacer instead of a number, so priority 3 prints "3" but
   * -1 prints a blank. The Internal column shows "true" only for codes that are not extensions,
   * and the Retired column shows "true" only for retired codes.
   */
  private static void writeTypecodeRow(TypeCode typecode, CheckedPrintWriter pw) throws IOException {
    pw.println("<tr valign=\"top\">");
    String code = typecode.getCode();
    String name = typecode.getName();
    pw.println("<td><a href=#" + code + ">" + code + "</a></td>");
    pw.println("<td>" + name + "</td>");
    String desc = typecode.getDescription();
    pw.println("<td>" + ((desc != null) ? desc : "") + "</td>");
    int priority = typecode.getPriority();
    String priorityString = (priority == -1) ? DictionaryWriterUtil.getSpacerString(1) : "" + priority;
    pw.println("<td align=center>" + priorityString + "</td>");
    if (typecode.isExtension())
      pw.println("<td>" + DictionaryWriterUtil.getSpacerString(1) + "</td>");
    else
      pw.println("<td>true</td>");
    if (typecode.isRetired())
      pw.println("<td>true</td>");
    else
      pw.println("<td>" + DictionaryWriterUtil.getSpacerString(1) + "</td>");
    pw.println("</tr>");
  }

  private static void writeAttributesBox(TypeList typelistNode, CheckedPrintWriter pw) throws IOException {
    pw.println("<table cellpadding=\"3\" cellspacing=\"0\" border=\"0\" height=\"20\" width=\"100%\">");
    pw.println("<tr>");
    pw.println("<td nowrap=\"true\" class=\"attrbox\" height=\"20\">");
    pw.println("<span class=\"attrtitle\">Attributes: ");
    ArrayList<String> attList = new ArrayList<String>();
    // "Final" is the only attribute collected, so a non-final typelist prints only the
    // "Attributes: " label. The sort and the comma join would order and separate several flags.
    if (typelistNode.isFinal())
      attList.add("Final");
    Collections.sort(attList);
    String textList = "";
    for(Iterator<String> it = attList.iterator(); it.hasNext(); ) {
      String flag = it.next();
      textList += flag;
      if (it.hasNext())
        textList += ", ";
    }
    pw.println(textList);
    pw.println("</span>");
    pw.println("</td>");
    pw.println("</tr>");
    pw.println("</table>");
    pw.println("<br/>");
  }

  private static void writeTitleBox(TypeList typelist, CheckedPrintWriter pw, String typelistName, CheckedPrintWriter descriptionWriter) throws IOException {
    pw.println("<div class=\"titlebox\">");
    pw.print("<div>");
    pw.print("<span class=\"pagetitle\">" + typelistName + "</span>");
    // Five spacer units separate the typelist name from the table name shown in parentheses.
    pw.print(DictionaryWriterUtil.getSpacerString(5));
    pw.print("<span class=\"entityname\">(" + typelist.getTableName() + ")");
    pw.println("</span>");
    pw.println("</div>");
    String desc = typelist.getDescription();
    pw.println("<div class=\"desc\">" + desc + "</div>");
    pw.println("</div>");
    // Passing null as the typecode name marks this as the typelist-level description in the
    // description output.
    if(descriptionWriter != null)
      printDescription(typelistName, null, desc, descriptionWriter);
  }

}
