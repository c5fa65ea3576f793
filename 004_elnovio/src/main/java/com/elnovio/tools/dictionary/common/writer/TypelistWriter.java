/*
 * Writes one HTML dictionary page per typelist. writeTypelist opens the file and emits, in order:
 * the header, title box, attributes, references, a table-of-contents placeholder, the typecode
 * table followed by a detail block per typecode, any typefilters, and the footer. Typecode rows
 * link to "#code" anchors created in the detail blocks, and include/exclude rows reuse those
 * anchors. Cross-list links go to "<name>_tl.html" pages, with the name translated through the
 * typelist map given to the constructor where it has an entry.
 */
package com.elnovio.tools.dictionary.common.writer;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodelocalizationNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.tools.dictionary.common.TableRef;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.util.FileUtil;

import gw.entity.ITypeList;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypelistWriter extends AbstractElementWriter {

  /**
   * Maps a typelist name, looked up exactly as stored in category nodes (no lower-casing), to the
   * name used for links and text; missing entries fall back to the raw name.
   */
  private Map<String, String> _typelistMap;

  public TypelistWriter(Map<String, String> typelistMap) {
    _typelistMap = typelistMap;
  }

  public void writeTypelist(TypelistNode typelist,
                            File file,
                            TableRef[] refs) {
    PrintWriter pw = null;
    // A FileNotFoundException is only printed, and the method returns normally. The finally block
    // closes the writer whenever it was created, including when another exception escapes.
    try {
      pw = new PrintWriter(FileUtil.getFileWriter(file));

      writeHeader(typelist.getName(), pw, "dictionary.css");

      writeTitleBox(typelist, pw);
      writeAttributesBox(pw, typelist.isFinal());
      writeRefBox(pw, refs);
      writeTOCPlaceholder(pw);

      writeTypecodes(typelist, pw);
      writeTypefilters(typelist, pw);

      writeFooter(pw);
      pw.flush();
      pw.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (pw != null) {
        pw.close();
      }
    }
  }

  private void writeTitleBox(TypelistNode typelist,
                             PrintWriter pw) {

    pw.println("<div class=\"titlebox\">");
    pw.print("<div>");
    pw.print("<span class=\"pagetitle\">" + typelist.getName() + "</span>");
    pw.print(DictionaryWriterUtil.getSpacerString(5));

    // The parenthesized name is the typelist's database table name. SchemaConstants derives it
    // from the type that the type system resolves from the typelist type name built by EntityUtil.
    String typelistName = SchemaConstants.getConstants().getTypeListTableName(
            (ITypeList) TypeSystem.getByFullNameIfValid(EntityUtil.getTypelistTypeName(typelist.getName())));
    pw.print("<span class=\"entityname\">(" + typelistName + ")");

    pw.println("</span>");
    pw.println("</div>");
    pw.println("<div class=\"desc\">" + typelist.getDesc() + "</div>");
    pw.println("</div>");
  }

  /**
   * Final is the only attribute collected, so the line after the label is either "Final" or empty;
   * the sort and comma join only matter once more entries exist.
   */
  private static void writeAttributesBox(PrintWriter pw, boolean isFinal) {
    pw.println("<table cellpadding=\"3\" cellspacing=\"0\" border=\"0\" height=\"20\" width=\"100%\">");
    pw.println("<tr>");
    pw.println("<td nowrap=\"true\" class=\"attrbox\" height=\"20\">");
    pw.println("<span class=\"attrtitle\">Attributes: ");

    ArrayList<String> attList = new ArrayList<String>();


    if (isFinal) {
      attList.add("Final");
    }

    Collections.sort(attList);

    String textList = "";
    Iterator<String> it = attList.iterator();
    while (it.hasNext()) {
      String flag = it.next();
      textList += flag;
      if (it.hasNext() == true) {
        textList += ", ";
      }
    }

    pw.println(textList);
    pw.println("</span>");
    pw.println("</td>");
    pw.println("</tr>");
    pw.println("</table>");
    pw.println("<br/>");
  }

  private void writeTypecodes(TypelistNode typelist,
                              PrintWriter pw) {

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

    List<? extends TypecodeNode> typecodes = typelist.getTypecodes();
    // Collections.sort reorders the list returned by getTypecodes in place, by code with null
    // codes first; this one order drives both the summary rows and the detail blocks.
    Collections.sort(typecodes, Ordering.natural().nullsFirst().onResultOf(new Function<TypecodeNode, String>() {
      public String apply(TypecodeNode from) {
        return from.getCode();
      }
    }));
    for (TypecodeNode typecode : typecodes) {
      writeTypecodeRow(typecode, pw);
    }

    pw.println("</table>");

    // Detail blocks follow the table, so each "#code" link in a row jumps to the matching anchor
    // written by writeTypecodeDetail.
    for (TypecodeNode typecode : typecodes) {
      writeTypecodeDetail(typecode, pw);
    }


  }

  private void writeTypecodeDetail(final TypecodeNode typecode, PrintWriter pw) {
    pw.println("<div class='subtypebox'>");
    // The anchor name is the raw, unquoted code, matching the "#code" hrefs in writeTypecodeRow
    // and in the include/exclude rows.
    pw.println("<a name=" + typecode.getCode() + "></a>");
    writeTitleBox(typecode.getCode(), typecode.getDesc(), pw, "filtertitle",
                  Collections.emptyList());

    writeTypecodeCategories(typecode, pw);

    writeTypecodeLocalizations(typecode, pw);

    pw.println("</div>");
  }

  private void writeTypecodeLocalizations(final TypecodeNode typecode, final PrintWriter pw) {
    List<? extends TypecodelocalizationNode> localizations = typecode.getLocalizations();

    // Localizations are sorted by locale, nulls first, before the empty check; the Localizations
    // section and its table appear only when at least one localization exists.
    Collections.sort(localizations, Ordering.natural().nullsFirst().onResultOf(new Function<TypecodelocalizationNode, String>() {
      public String apply(TypecodelocalizationNode from) {
        return from.getLocale();
      }
    }));
    if (!localizations.isEmpty()) {
      writeSubsectionBox("Localizations", pw);
      pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"3\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Locale</td>");
      pw.println("<td>Name</td>");
      pw.println("<td>Description</td>");
      pw.println("</tr>");
      for (TypecodelocalizationNode localization : localizations) {
        writeLocalizationRow(localization, pw);
      }
      pw.println("</table>");
    }
  }

  private void writeLocalizationRow(TypecodelocalizationNode localization, PrintWriter pw) {
    pw.println("<tr valign=\"top\">");
    pw.println("<td>" + localization.getLocale() + "</td>");
    pw.println("<td>" + localization.getName() + "</td>");
    pw.println("<td>" + localization.getDesc() + "</td>");
    pw.println("</tr>");
  }

  private void writeTypecodeRow(TypecodeNode typecode,
                                PrintWriter pw) {
    pw.println("<tr valign=\"top\">");
    pw.println("<td><a href=#" + typecode.getCode() + ">" + typecode.getCode() + "</a></td>");
    pw.println("<td>" + typecode.getName() + "</td>");
    pw.println("<td>" + typecode.getDesc() + "</td>");

    Integer priority = typecode.getPriority();
    // Priority shows blank when absent or -1, while a priority of 5 prints "5". The null check
    // comes first, so the comparison with -1 never unboxes null.
    String priorityString = ((priority != null) && (priority != -1)) ? "" + priority : DictionaryWriterUtil.getSpacerString(1);
    pw.println("<td align=center>" + priorityString + "</td>");

    // The Internal column shows true for codes that are not customer extensions, and a spacer
    // otherwise.
    if (!typecode.isCustomerExtension()) {
      pw.println("<td>true</td>");
    } else {
      pw.println("<td>" + DictionaryWriterUtil.getSpacerString(1) + "</td>");
    }
    if (typecode.isRetired()) {
      pw.println("<td>true</td>");
    } else {
      pw.println("<td>" + DictionaryWriterUtil.getSpacerString(1) + "</td>");
    }
    pw.println("</tr>");
  }

  private void writeTypecodeCategories(final TypecodeNode typecode, PrintWriter pw) {
    // The Categories heading is written even when the typecode has no categories, leaving an empty
    // list.
    writeSubsectionBox("Categories", pw);
    ArrayList<CategoryNodeBase> categories = new ArrayList<CategoryNodeBase>();
    categories.addAll(typecode.getCategories());
    categories.addAll(typecode.getCategoryLists());
    // Sorts by resolved typelist name, then by code, both nulls first. Category-list entries have
    // no code, so they come before the coded categories of the same typelist.
    Collections.sort(categories, Ordering.natural()
            .nullsFirst()
            .onResultOf(new Function<CategoryNodeBase, String>() {
              public String apply(CategoryNodeBase from) {
                return getCategoryTypelist(typecode, from);
              }
            })
            .compound(Ordering.natural()
                    .nullsFirst()
                    .onResultOf(new Function<CategoryNodeBase, String>() {
                      public String apply(CategoryNodeBase from) {
                        return getCategoryTypecode(from);
                      }
                    })));

    pw.println("<ul>");
    for (CategoryNodeBase cat : categories) {
      pw.println("<li>");
      String listName = getCategoryTypelist(typecode, cat);
      String code = getCategoryTypecode(cat);
      // With a code, the link targets that code's anchor on the list's page and is shown as
      // "List.CODE"; a category list without a code links to the whole typelist page.
      if (code != null) {
        pw.print("<A HREF=\"" + listName + "_tl.html#" + code + "\" TARGET=\"tableFrame\">" +
                listName + "." + code + "</A>");
      } else {
        pw.print("<A HREF=\"" + listName + "_tl.html\" TARGET=\"tableFrame\">" +
                listName + "</A>");
      }
      pw.println("</li>");
    }

    pw.println("</ul>");
  }

  private String getCategoryTypecode(CategoryNodeBase category) {
    // Only plain CategoryNode entries carry a code; any other category node yields null, which the
    // caller above renders as a link to the whole list.
    return (category instanceof CategoryNode) ? ((CategoryNode) category).getCode() : null;
  }

  private String getCategoryTypelist(final TypecodeNode typecode, CategoryNodeBase category) {
    String typelist = category.getTypelist();
    // A category without a typelist refers to the typecode's own parent typelist, whose name is
    // used as is, without map translation.
    if (typelist == null) {
      typelist = typecode.getParent().getName();
    } else {
      String name = _typelistMap.get(typelist);
      if (name != null) {
        typelist = name;
      }
    }
    return typelist;
  }


  private void writeTypefilters(TypelistNode typelist, PrintWriter pw) {

    // Typelists without typefilters get no Typefilters section at all.
    if (typelist.getTypefilters().isEmpty()) {
      return;
    }

    writeSubsectionBox("Typefilters", pw);

    for (int i = 0; i < typelist.getTypefilters().size(); i++) {
      writeTypefilter(typelist.getTypefilters().get(i), pw, typelist.getName());
    }
  }

  private void writeTypefilter(TypefilterNode filter, PrintWriter pw, String typelistName) {
    pw.println("<div class='subtypebox'>");

    writeTitleBox(filter.getName(), filter.getDesc(), pw, "filtertitle",
      Collections.<String>emptyList());

    pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
    pw.println("<tr class=\"typelistheader\">");
    pw.println("<td>Type</td>");
    pw.println("<td>Code</td>");
    pw.println("</tr>");

    // Rows come in fixed groups: categories first, then includes, then excludes, each group in the
    // order the filter node lists them.
    writeCategories(filter.getCategories(), pw, typelistName);
    writeIncludes(filter.getIncludes(), pw);
    writeExcludes(filter.getExcludes(), pw);

    pw.println("</table>");
    pw.println("</div>");
  }

  private void writeCategories(List<? extends CategoryNode> cats, PrintWriter pw, String typelistName) {
    for (CategoryNode cat : cats) {
      writeCategory(cat, pw, typelistName);
    }
  }

  private void writeCategory(final CategoryNode cat, PrintWriter pw, String typelistName) {
    // Categories from this same typelist (compared case-insensitively) link to an anchor on the
    // current page. Otherwise the map name, or else the raw typelist name, picks the page. For
    // typelist "State" and a category in "Country" with code "US" and no map entry, the link is
    // "Country_tl.html#US", labelled "Country.US".
    boolean isLocal = typelistName.equalsIgnoreCase(cat.getTypelist());
    pw.println("<tr>");
    pw.println("<td>Category</td>");
    String codePage, codeName;
    String catCode = cat.getCode();
    if (isLocal) {
      codePage = "#" + catCode;
      codeName = catCode;
    } else {
      String listName = _typelistMap.get(cat.getTypelist());
      if (listName == null) {
        listName = cat.getTypelist();
      }
      // If the category names no typelist and the map has no entry either, the code is treated as
      // local to this page.
      if (listName == null) {
        codePage = "#"+catCode;
        codeName = catCode;
      } else {
        codePage = listName + "_tl.html#" + catCode;
        codeName = listName + "." + catCode;
      }
    }
    pw.println("<td><A HREF=\"" +codePage +
            "\" TARGET=\"tableFrame\">" + codeName + "</A></td>");
    pw.println("</tr>");
  }

  private static void writeIncludes(List<? extends IncludeNode> includes, PrintWriter pw) {
    for (IncludeNode include : includes) {
      writeInclude(include, pw);
    }
  }

  private static void writeInclude(IncludeNode include, PrintWriter pw) {
     pw.println("<tr>");
     pw.println("<td>Include</td>");
     // Included and excluded codes link to anchors on the current page.
     pw.println("<td><A HREF=\"#" + include.getCode() + "\" TARGET=\"tableFrame\">" + include.getCode() + "</A></td>");
     pw.println("</tr>");
  }

  private static void writeExcludes(List<? extends ExcludeNode> excludes, PrintWriter pw) {
    for (ExcludeNode exclude : excludes) {
      writeExclude(exclude, pw);
    }
  }

  private static void writeExclude(ExcludeNode exclude, PrintWriter pw) {
    pw.println("<tr>");
    pw.println("<td>Exclude</td>");
    pw.println("<td><A HREF=\"#" + exclude.getCode() + "\" TARGET=\"tableFrame\">" + exclude.getCode() + "</A></td>");
    pw.println("</tr>");
  }

}
