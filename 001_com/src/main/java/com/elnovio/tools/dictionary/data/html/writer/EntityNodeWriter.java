/*
 * Writes one HTML dictionary page for each entity in a chosen view, and skips the entity when the
 * view excludes its table. write opens the file and emits the sections in page order: header,
 * title, attributes, events, FK and array reference boxes, a subtype index, a table-of-contents
 * placeholder, field and array columns, unique keys, full subtype sections, then the
 * reference-item script and footer. The subtype index and the subtype sections both draw on the
 * entity's getSubtypes list, and the index links point at anchors that writeSubtype emits on the
 * same page. The inherited static refItemLinks field is shared state and is replaced once per page
 * before the column sections.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.google.common.base.Joiner;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.Entity;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.EntityRef;
import com.elnovio.tools.dictionary.data.xml.schema.model.UniqueIndex;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Class for writing out HTML data for entities
 */
public class EntityNodeWriter extends AbstractEntityNodeWriter {

  /**
   * Printed at the top of each unique key section so the table has an explanation.
   */
  private static final String UNIQUE_KEY_DESCRIPTION =
      "A unique key is a combination of fields that must be unique, "
          + "i.e. there can't be two rows in the table that have the same value for every field in the key.";

  @SuppressWarnings({"unused"})
  private static final String DEPENDENT_FIELDS_DESCRIPTION =
      "Note that a dependent field will only be included if, "
          + "for each typekey the field depends upon, the value of that typekey is either one of the included codes "
          + "or belongs to one of the included categories";

  /**
   * outputDir is joined to the view subdirectory by plain string concatenation, so it must already
   * end with a separator; for entity Foo in FULL_VIEW with outputDir "out/" the page is
   * out/full/Foo.html.
   */
  public static void write(Entity entityNode, String outputDir, EntityTableViewType viewType, EntityModelReferenceData refData, CheckedPrintWriter descriptionWriter)
      throws IOException {
    final String entityName = entityNode.getId();
    final String tableName = entityNode.getTableName();
    // A null table name marks the entity as non-persistent, which DATABASE_VIEW and
    // CONVERSION_VIEW use to skip the whole page.
    boolean isPersistent = tableName != null;
    boolean isLoadable = entityNode.isLoadable();

    if (!viewType.shouldSkipTable(isPersistent, isLoadable)) {
      File resultFile = new File(outputDir + viewType.getViewSubDirectory() + entityName + ".html");

      // try-with-resources closes the page writer even when a section throws IOException; the
      // exception then reaches the caller and the file may be left partly written.
      try (CheckedPrintWriter pw = new CheckedPrintWriter(FileUtil.getFileWriter(resultFile))) {
        writeHeader(entityName, pw, "dictionary.css");
        writeTitleBox(entityNode, pw, descriptionWriter);
        writeAttributesBox(entityNode, pw);
        writeEvents(entityNode, pw);
        // References are looked up by entity name in reference data built before this call, and
        // the same two boxes are repeated for each subtype in writeSubtype.
        writeRefBox(entityName, pw, "Concrete FK references: ", "refbox biglist odd", refData.getEntityFKRefs().get(entityName), refData);
        writeRefBox(entityName, pw, "Array references: ", "refbox biglist odd", refData.getEntityArrayRefs().get(entityName), refData);
        pw.println(
            "<span class=\"showhidelink\"><a id=\"showAllElements\" " + "href=\"#\" onClick=\"return showAllUIDetails()\">Show user interface details on all fields</a></span>\n");
        pw.println("<br>");
        // Passing the entity's own name as the supertype limits the top rows of the index to
        // direct subtypes; deeper ones are reached through the recursion in writeSubtypeInTable.
        writeSubtypeBox(entityNode, pw, entityName, 0);
        writeTOCPlaceholder(pw);

        // The field is static, so a fresh list is assigned for every page before the column and
        // subtype sections and writeRefItemJavascript use it; without this, entries from a
        // previously written page would carry over.
        refItemLinks = new ArrayList<>();
        // Fields and arrays come from the same entity but are written as two separate sections,
        // chosen by the NON_ARRAY_FIELDS and ARRAY_FIELDS selectors.
        writeColumns(entityNode, pw, entityName, tableName, "Fields", NON_ARRAY_FIELDS, viewType, refData, descriptionWriter);
        writeColumns(entityNode, pw, entityName, tableName, "Arrays", ARRAY_FIELDS, viewType, refData, descriptionWriter);
        writeUniqueKeyInfo(entityNode, pw, entityName);
        writeSubtypes(entityNode, pw, viewType, tableName, refData, descriptionWriter);
        writeRefItemJavascript(pw);
        writeFooter(pw);
      }
    }
  }

  private static void writeSubtypes(Entity entityNode, CheckedPrintWriter pw, EntityTableViewType viewType, String entityTableName, EntityModelReferenceData refData, CheckedPrintWriter descriptionWriter)
      throws IOException {
    List<Entity> subtypes = entityNode.getSubtypes();

    // Nothing, not even the Subtypes heading, is written when the entity has no subtypes;
    // otherwise each subtype gets its own subtypebox div.
    if (subtypes.size() > 0) {
      writeSubsectionBox("Subtypes", pw);
      for (Entity subtype : subtypes) {
        pw.println("<div class='subtypebox'>");
        writeSubtype(subtype, pw, viewType, entityTableName, refData, descriptionWriter);
        pw.println("</div>");
      }
    }
  }

  /**
   * Writes one subtype's full section inside the root entity's page: title with supertype and
   * delegate links, Abstract and Final markers, reference boxes, all columns and unique keys.
   */
  private static void writeSubtype(Entity subtype, CheckedPrintWriter pw, EntityTableViewType viewType, String entityTableName, EntityModelReferenceData refData, CheckedPrintWriter descriptionWriter)
      throws IOException {

    final String entityName = subtype.getId();

    // This anchor is the target of the "#name" links in the subtype index table, so it must use
    // the same id string as those links.
    pw.println("<a name=" + entityName + "></a>");
    String entityNamePlusInfo = entityName;

    final String superName = subtype.getSupertype().getIdRef();
    entityNamePlusInfo += " <span class='supername'>(subtype of " + refData.getTypeLink(superName) + ")</span>";

    List<String> delegates = subtype.getDelegateTos().stream().map(EntityRef::getIdRef).collect(Collectors.toList());
    // Delegates become type links joined with commas; delegates A and B give " (delegates to "
    // plus link(A), ", ", link(B) and ")".
    if (delegates.size() > 0) {
      entityNamePlusInfo += "<span class='supername'> (delegates to ";
      List<String> delegateLinks = delegates.stream().map(refData::getTypeLink).collect(Collectors.toList());
      entityNamePlusInfo += CollectionUtil.join(delegateLinks, ", ");
      entityNamePlusInfo += ")</span>";
    }

    List<String> attributes = new ArrayList<>();

    if (subtype.isAbstract()) {
      attributes.add("Abstract" + DictionaryWriterUtil.getGlossaryLink("Abstract",
          "The entity is a supertype, but all instances of it must be one of its subtypes. That is, " +
              "you cannot instantiate the supertype entity itself. An abstract entity is appropriate " +
              "when the supertype serves only to collect logic or common fields, but does not make " +
              "sense to exist on its own."));
    }
    if (subtype.isFinal()) {
      attributes.add("Final" + DictionaryWriterUtil.getGlossaryLink("Final", "This entity cannot be subtyped."));
    }

    String desc = subtype.getDescription();

    // A missing description is passed as an empty string so the title box always receives non-null
    // text.
    writeTitleBox(entityNamePlusInfo, desc != null ? desc : "",pw,"filtertitle", attributes);
    writeRefBox(entityName, pw, "Concrete FK references: ", "refbox biglist odd", refData.getEntityFKRefs().get(entityName), refData);
    writeRefBox(entityName, pw, "Array references: ", "refbox biglist odd", refData.getEntityArrayRefs().get(entityName), refData);
    // The root entity's table name is passed, and the empty section title with ALL_FIELDS lists
    // fields and arrays together rather than in two sections as on the main page.
    writeColumns(subtype, pw, entityName, entityTableName, "", ALL_FIELDS, viewType, refData, descriptionWriter);
    writeUniqueKeyInfo(subtype, pw, entityName);
    pw.println("<p class=\"desc\"></p>");
  }

  private static void writeUniqueKeyInfo(Entity entityNode, CheckedPrintWriter pw, String entityName) throws IOException {
    List<UniqueIndex> indexes = entityNode.getUniqueKeys();

    // The whole section, heading and table, is omitted when the entity has no unique keys.
    if (indexes.size() > 0) {
      writeSubsectionBox("Unique Keys for " + entityName, pw);

      pw.println("<span class=\"desc\">" + UNIQUE_KEY_DESCRIPTION + "</span>");
      pw.println("<br/>");
      pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Index</td>");
      pw.println("<td>Included Columns</td>");
      pw.println("</tr>");
      for (UniqueIndex index : indexes) {
        writeUniqueKeys(index, pw);
      }

      pw.println("</table>");
    }
  }

  /**
   * Each index becomes one table row; its column names are joined with ", ", so columns a and b
   * print as "a, b", and an empty column list leaves the cell empty.
   */
  private static void writeUniqueKeys(UniqueIndex index, CheckedPrintWriter pw) throws IOException {

    pw.println("<tr><td>" + index.getName() + "</td>");
    List<String> columns = index.getColumns();
    pw.println("<td>" + Joiner.on(", ").join(columns) + "</td></tr>");
  }

  private static void writeSubtypeBox(Entity entityNode, CheckedPrintWriter pw, final String supertype, int indent) throws IOException {

    // Keeps only subtypes whose supertype reference equals the given name; a subtype with no
    // supertype reference maps to false through the Optional chain instead of throwing.
    List<String> subtypes = entityNode.getSubtypes()
        .stream().filter((candidate) ->
            Optional.ofNullable(candidate.getSupertype()).map(EntityRef::getIdRef).map(supertype::equals).orElse(false)).map(EntityBase::getId)
        .collect(Collectors.toList());

    if (subtypes.size() > 0) {
      pw.println("<a name=subtypes></a>");
      pw.println("<br/>");
      pw.println("<span class=\"filtertitle\">Subtypes</span>");
      pw.println("<table class=\"typelistbody\" border=\"1\" CELLPADDING=\"2\" CELLSPACING=\"0\">");
      pw.println("<tr class=\"typelistheader\">");
      pw.println("<td>Code</td>");
      pw.println("<td>Name</td>");
      pw.println("</tr>");

      for (String subtype : subtypes) {
        writeSubtypeInTable(entityNode, pw, subtype, indent);
      }

      pw.println("</table>");
    }
  }

  /**
   * Writes a row for one subtype, then recurses for every subtype that names it as supertype,
   * adding 2 to the indent each level.
   */
  private static void writeSubtypeInTable(Entity node, CheckedPrintWriter pw, String supertype, int indent) throws IOException {

    pw.println("<tr>");
    pw.println("<td>");

    // Indent grows by 2 per level, so a second-level subtype gets 4 &nbsp; entries.
    for (int i = 0; i < indent; i++) {
      pw.println("&nbsp;");
    }

    pw.println(supertype + "</td>");
    pw.println("<td><A HREF=\"#" + supertype + "\" TARGET=\"tableFrame\">" + supertype + "</A></td>");
    pw.println("</tr>");

    // At every level this filters the same list taken from the page's root entity, not the
    // subtype's own list, so deeper levels appear only when that list holds them.
    List<String> subtypes = node.getSubtypes()
        .stream().filter((candidate) ->
            Optional.ofNullable(candidate.getSupertype()).map(EntityRef::getIdRef).map(supertype::equals).orElse(false)).map(EntityBase::getId)
        .collect(Collectors.toList());

    if (subtypes.size() > 0) {
      for (String subtype : subtypes) {
        writeSubtypeInTable(node, pw, subtype, indent + 2);
      }
    }
  }

  private static void writeEvents(Entity entityNode, CheckedPrintWriter pw) throws IOException {

    List<String> events = entityNode.getEvents();

    // Nothing is printed for an entity with no events; print is used instead of println, so the
    // list and note run together without line breaks in the HTML source.
    if (events.size()>0) {
      pw.print("<b>Messaging Events:</b> The application will generate these events for this entity:<ul>");

      for (String event : events) {
        pw.print("<li>" + event + "</li>");
      }

      pw.print("</ul>");

      pw.print("<i>Integration programmers can write Event Fired rules to perform actions on these events. Refer\n" +
          " to the <b>Integration Guide</b> for the complete list of events for all entities. Remember to\n" +
          " configure a new or existing messaging destination in Studio to listen for desired events. </i>");

    }
  }
}
