package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;
import com.elnovio.tools.dictionary.data.xml.schema.model.FieldBase;
import com.elnovio.tools.dictionary.data.xml.schema.model.Tag;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract implementation of display for column, array info objects.
 */
public abstract class AbstractFieldWriter {
    /**
     * How to effect: Using CheckedPrintWriter, write display for column info
     * element.
     *
     * @param node
     *          XML node to perform search on.
     * @param entityName
     *          Name of parent entity.
     * @param pw
     *          CheckedPrintWriter to write display to.
     * @param refData
     *          Reference data.
     * @throws IOException
     *           Exception thrown if error occurred in writing to screen.
     */
    public void write(FieldBase node, String entityName,
                      CheckedPrintWriter pw,
                      EntityModelReferenceData refData)
            throws IOException {

        String name = node.getName();
        // The anchor is lowercased, so entity Foo and field Bar give "foo_bar". Getter and setter
        // links built in resolveJavadocLinks use this same lowercase form.
        String elementName = entityName + "_" + name;

        pw.println("<a name=\"" + elementName.toLowerCase() + "\"></a>" );
        pw.println( "<p class=\"column\">" );

        writeColumnTitle(node, entityName, name, pw, refData);

        pw.println( "<br>" );

        if (node.isDeprecated()) {
            pw.println("<b><i>Deprecated</i></b><br>");
        }

        writeColumnDescription(node, entityName, pw);
    }

    /**
     * How to effect: Do the heavy lifting on laying out a column header
     * into a filepointer detailing what attributes make up a column.
     *
     * @param node
     *          XML node to perform search on.
     * @param entityName
     *          Name of container entity. 
     * @param name
     *          Name of column.
     * @param pw
     *          CheckedPrintWriter to write display to.
     * @param refData
     *          Reference data.
     * @throws IOException
     *           Exception thrown if error occurred in writing to screen.
     */
    void writeColumnTitle(FieldBase node, String entityName, String name,
                          CheckedPrintWriter pw, EntityModelReferenceData refData)
            throws IOException {
        boolean isExtension = node.isExtension();
        // Extension fields get their own title style so they stand out from base fields.
        String spanClassName = (isExtension? "exttitle": "coltitle");
        pw.println("<span class=\"" + spanClassName + "\">" +
                name + "</span>" +
                DictionaryWriterUtil.getSpacerString(2) +
                "<span class=\"titleDesc\">"
                + getTitleDesc(node, entityName, refData) + "</span>" +
                DictionaryWriterUtil.getSpacerString(4));

        String[] attributes = getAttributeList(node);
        String attString = "";
        // Attributes are separated by a four-unit spacer, with none after the last.
        for (int i = 0; i < attributes.length; i++) {
            attString += attributes[i];

            if (i < attributes.length-1) {
                attString += DictionaryWriterUtil.getSpacerString(4);
            }
        }

        pw.print("<span class = \"spaceandsize\">");
        pw.print(attString);
        pw.println("</span>");
        // The tag span is written only when tags exist, and it ends the line with <br>.
        if (!node.getTags().isEmpty()) {
            pw.print(genTagsDisplay(node));
        }
    }

    private String genTagsDisplay(FieldBase node) {
        StringBuilder sb = new StringBuilder("<span class=tag>");
        for (Tag tag : node.getTags()) {
            // A tag with a value shows as "[name: value]", one without as "[name]". Every tag,
            // including the last, is followed by a two-unit spacer.
            if( tag.getValue() != null) {
                sb.append(String.format("[%s: %s]", tag.getName(), tag.getValue()));
            } else {
                sb.append(String.format("[%s]", tag.getName()));
            }
            sb.append(DictionaryWriterUtil.getSpacerString(2));
        }
        sb.append("</span><br>");
        return sb.toString();
    }

    /**
     * Helper method to retrieve the type-specific
     * attributes that are to be displayed for a field.
     *
     * @param node
     *          XML node that we are writing information for.
     * @return
     *          List of attributes.
     */
    abstract List<String> getTypeSpecificAttributes(FieldBase node);


    /**
     * Helper method to assemble global and type-specific attributes for use
     * in writeColumnTitle method.
     *
     * @param node  Node to collect attributes for.
     * @return      Sorted String array of global and type-specific attributes.
     */
    String[] getAttributeList( FieldBase node ) {
        // Type-specific attributes are added first, but the sort below mixes them with the global
        // ones, so adding order has no effect on display order.
        ArrayList<String> attList = new ArrayList<>();
        attList.addAll(getTypeSpecificAttributes(node));

        if (node.isVirtual()) {
            attList.add("(virtual property)" +
                    DictionaryWriterUtil.getGlossaryLink("virtual property",
                            "The system creates no physical database column for this key."));
        }

        String columnName = node.getColumnName();
        if (columnName != null) {
            attList.add("(database column: " + columnName + ")");
        }

        if (node.isExportable()) {
            attList.add("(exportable)" +
                    DictionaryWriterUtil.getGlossaryLink("exportable",
                            "The entity is available to the SOAP APIs."));
        }

        if (node.isWritable()) {
            attList.add("(writable)" +
                    DictionaryWriterUtil.getGlossaryLink("writable",
                            "The property can be written to via Gosu or the IDataObjectAPI."));
        }

        if (node.isLocalized()) {
            attList.add("(localized)" +
                    DictionaryWriterUtil.getGlossaryLink("localized",
                            "The property is represented by a different localized table."));
        }

        Collections.sort(attList);
        return attList.toArray(new String[attList.size()]);
    }

    /**
     * Gets a description of the type specific information for a column that is
     * displayed after the column name.
     * @param node the node to get the type-specific title description of
     * @param entityName name of the entity the column belongs to
     *
     * @return the type-specific title description of the column
     */
    abstract String getTitleDesc(FieldBase node, String entityName,
                                 EntityModelReferenceData refData);

    /**
     * How to effect: Writes out a String describing a particular column.
     *
     * @param node          Node to describe.
     * @param entityName    Name of the entity the column belongs to.
     * @param pw            Stream to write descriptor to.
     */
    void writeColumnDescription(FieldBase node, String entityName,
                                CheckedPrintWriter pw) throws IOException {
        String description = node.getDescription();
        // A null description yields an empty desc span rather than being skipped.
        pw.println("<span class=\"desc\">" + 
                ((description != null) ? resolveJavadocLinks(description,
                    entityName) : "") + "</span>");
    }

    String addDefinitionPopup(String desc, String definition) {
        // Only the definition is escaped for the JavaScript string literal; desc is inserted into
        // the HTML as given.
        return "<span class='defPopupLink' onClick='popupDefinition(event, \"" +
                JavaScriptRenderUtil.escapeForJavaScriptString(definition) + "\")'>" +
                desc + "</span>";
    }


    /**
     * How to effect: Converts {@link link} javadoc tags into proper HTML links
     *
     * @param desc
     *    The description of a column
     *
     * @param entityName
     *    Name of the entity used for anchors when the link names no entity
     *
     * @return
     *    The description with javadoc {@link} links resolved
     *
     */
    private String resolveJavadocLinks( String desc, String entityName ) {
        // Group 1 is the class text up to '#' or '}' and may be empty; group 2 is the optional
        // "#member". For example, "{@link a.b.Foo#getBar()}" gives "a.b.Foo" and "#getBar()".
        Pattern p = Pattern.compile( "\\{@link ([^#\\}]*)(#[^\\}]*)?\\}" );
        Matcher m = p.matcher( desc );
        StringBuffer resolvedDesc = new StringBuffer();

        while( m.find() ) {
            String linkText = "";
            String href = "";

            String entity = m.group(1);
            if ( entity.length() > 0 ) {
                // Only the simple name after the last dot is kept: "a.b.Foo" becomes href
                // "Foo.html" and link text "Foo".
                entity = entity.substring( entity.lastIndexOf(".") + 1 ) + ".html";
                href = href + entity;
                linkText = entity.substring(0, entity.length() - 5);
            }

            String memberName = m.group(2);
            String anchor = memberName;
            String propName = "";
            if ( anchor != null && anchor.length() > 0 ) {
                // Typecode members link into the typelist page: "Foo#TC_OPEN" gives href
                // "Foo_tl.html#open" and link text "open".
                if ( anchor.contains( "TC_" ) ) {
                    href = (href.length() > 0) ? href.substring(0, href.length() - 5) + "_tl.html" : href;
                    propName = anchor.substring(anchor.indexOf("TC_") + 3).toLowerCase();
                    anchor = "#" + propName;
                } else {
                    // For getters and setters the property name becomes the anchor. "{@link
                    // #getBar()}" inside entity Foo gives "#foo_bar", matching the anchor written
                    // by write.
                    Pattern property = Pattern.compile( "#(get|set)([^(]*)" );
                    Matcher propM = property.matcher( anchor );
                    if ( propM.find() ) {
                        anchor = "#";
                        if ( entity.length() > 0 ) {
                            anchor = anchor + linkText + "_";
                        } else {
                            anchor = anchor + entityName + "_";
                        }
                        propName = propM.group(2);
                        anchor = anchor + propName;
                        anchor = anchor.toLowerCase();
                    } else {
                        // Other members get no anchor; the link text falls back to the member name
                        // without '#' or its argument list, so "Foo#doIt(x)" shows "Foo.doIt".
                        anchor = "";
                    }
                }

                anchor = StringUtil.asStringOrEmpty(anchor);
                href = href + anchor;

                if ( anchor.length() > 0 ) {
                    linkText = propName;
                } else {
                    if ( linkText.length() > 0 ) {
                        linkText = linkText + ".";
                    }
                    if ( memberName.indexOf('(') == -1 ) {
                        linkText = linkText + memberName.substring(1);
                    } else {
                        linkText = linkText + memberName.substring(1, memberName.indexOf('('));
                    }
                }
            }
            // Every resolved href is prefixed with "../typelist/".
            m.appendReplacement( resolvedDesc, "<a href='../typelist/" + href + "'>" + linkText + "</a>" );
        }

        // This copies the text after the last match; with no matches the description is returned
        // unchanged.
        m.appendTail( resolvedDesc );
        return resolvedDesc.toString();
    }
}
