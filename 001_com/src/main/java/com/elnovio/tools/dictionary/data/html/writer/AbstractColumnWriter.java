/*
 * Writes the HTML for one entity column of a data dictionary from the attributes of its DOM node.
 * write emits a lowercase anchor, the title line from writeColumnTitle, an optional Deprecated
 * marker and the description. Subclasses supply getTypeSpecificAttributes and getTitleDesc;
 * getAttributeList merges the first with flag-based notes and sorts them. resolveJavadocLinks
 * turns {@link ...} tags in descriptions into links under ../typelist/.
 */
package com.elnovio.tools.dictionary.data.html.writer;

import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.tools.dictionary.data.xml.reader.EntityModelReferenceData;

import gw.pl.util.StringUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public abstract class AbstractColumnWriter
{
  public void write( Node node, String tableName, PrintWriter pw,
                     EntityModelReferenceData refData) throws XPathExpressionException
  {
    // The node must have a name attribute; otherwise getNamedItem returns null and this line
    // throws NullPointerException.
    String name = node.getAttributes().getNamedItem("name").getNodeValue();
    String elementName = tableName + "_" + name;

    // Table "Claim" and column "LossDate" give anchor "claim_lossdate", the same lowercase form
    // resolveJavadocLinks builds for get/set links.
    pw.println("<a name=\"" + elementName.toLowerCase() + "\"></a>");
    pw.println("<p class=\"column\">");
    writeColumnTitle(node, tableName, name, pw, refData);
    pw.println("<br>");
    Node deprecated = node.getAttributes().getNamedItem("isDeprecated");
    // parseBoolean is true only for "true" in any case, so a missing or other value means not
    // deprecated.
    if ((deprecated != null) && (Boolean.parseBoolean(deprecated.getNodeValue())))
    {
      pw.println("<b><i>Deprecated</i></b><br>");
    }
    writeColumnDescription(node, tableName, pw);
  }

  void writeColumnTitle( Node node, String tableName,
                         String name, PrintWriter pw,
                         EntityModelReferenceData refData) throws XPathExpressionException
  {
    Node isExtension = node.getAttributes().getNamedItem("isExtension");
    // Extension columns get the exttitle style and all others coltitle.
    String spanClassName =
      isExtension != null && Boolean.parseBoolean(isExtension.getNodeValue()) ? "exttitle" : "coltitle";
    pw.println("<span class=\"" + spanClassName + "\">" + name + "</span>" +
                DictionaryWriterUtil.getSpacerString(2) +
               "<span class=\"titleDesc\">" + getTitleDesc(node, tableName, refData) + "</span>" +
               DictionaryWriterUtil.getSpacerString(4));

    // attributes
    String[] attributes = getAttributeList(node);
    String attString = "";
    // Attributes are joined with a four-unit spacer between them and none after the last.
    for (int i=0; i< attributes.length; i++)
    {
      attString += attributes[i];
      if (i<(attributes.length -1)) {
        attString += DictionaryWriterUtil.getSpacerString(4);
      }
    }
    pw.print("<span class = \"spaceandsize\">");
    pw.print(attString);
    pw.println("</span>");
  }

  abstract List<String> getTypeSpecificAttributes(Node node);

  String[] getAttributeList(Node node)
  {
    ArrayList<String> attList = new ArrayList<String>();
    // Type-specific entries come first here, but the sort below mixes them with the flag notes.
    attList.addAll(getTypeSpecificAttributes(node));
    Node result = node.getAttributes().getNamedItem("isVirtualProperty");
    if (result!=null && Boolean.parseBoolean(result.getNodeValue()))
    {
      attList.add("(virtual property)" +
                   DictionaryWriterUtil.getGlossaryLink("virtual property", "The system creates no physical database column for this key."));
    }
    result = node.getAttributes().getNamedItem("columnName");
    if (result!=null)
    {
      attList.add("(database column: "+ result.getNodeValue() +")");
    }
    result = node.getAttributes().getNamedItem("isExportable");
    if (result!=null && Boolean.parseBoolean(result.getNodeValue()))
    {
      attList.add("(exportable)" +
                  DictionaryWriterUtil.getGlossaryLink("exportable", "The entity is available to the SOAP APIs."));
    }
    result = node.getAttributes().getNamedItem("isWritable");
    if (result!=null && Boolean.parseBoolean(result.getNodeValue()))
    {
      attList.add("(writable)" +
                  DictionaryWriterUtil.getGlossaryLink("writable", "The property can be written to via Gosu or the IDataObjectAPI."));
    }
    result = node.getAttributes().getNamedItem("isLocalized");
    if (result!=null && Boolean.parseBoolean(result.getNodeValue()))
    {
      attList.add("(localized)" +
                  DictionaryWriterUtil.getGlossaryLink("localized", "The property is represented by a different localized table."));
    }

    // Sorting compares the full strings including link markup, so "(database column: ...)" comes
    // before "(exportable)...".
    Collections.sort(attList);

    return attList.toArray(new String[attList.size()]);
  }

  abstract String getTitleDesc( Node node, String tableName,
                                EntityModelReferenceData refData)
    throws XPathExpressionException;

  void writeColumnDescription( Node node, String tableName, PrintWriter pw )
  {
    // A missing description still writes an empty desc span.
    Node result = node.getAttributes().getNamedItem("description");
    pw.println("<span class=\"desc\">" +
               (result != null ? resolveJavadocLinks(result.getNodeValue(), tableName) : "") +
               "</span>");

  }

  /**
   * Only the definition is escaped for the JavaScript string; desc is inserted as given.
   */
  String addDefinitionPopup(String desc, String definition)
  {
    return "<span class='defPopupLink' onClick='popupDefinition(event, \"" +
            JavaScriptRenderUtil.escapeForJavaScriptString(definition) +
            "\")'>" +
            desc +
            "</span>";
  }

  private String resolveJavadocLinks(String desc, String tableName)
  {
    // Group 1 is the target before any '#' or '}', group 2 the optional "#member" part; "{@link
    // entity.Claim#getLossDate()}" gives "entity.Claim" and "#getLossDate()".
    Pattern p = Pattern.compile("\\{@link ([^#\\}]*)(#[^\\}]*)?\\}");
    Matcher m = p.matcher(desc);

    StringBuffer resolvedDesc = new StringBuffer();
    while (m.find())
    {
      String linkText = "";
      String href = "";

      // Entity/Typecode name from the javadoc link syntax
      String entity = m.group(1);
      if (entity.length() > 0)
      {
        // Only the last dotted segment is kept: "entity.Claim" gives href "Claim.html" and link
        // text "Claim".
        entity = entity.substring(entity.lastIndexOf(".")+1) + ".html";
        href += entity;
        linkText = entity.substring(0, entity.length()-5);
      }

      // Member name from the javadoc link syntax
      String memberName = m.group(2);
      String anchor = memberName;

      String propName = "";
      if (anchor != null && anchor.length() > 0)
      {
        // Classes and methods in typecodes are special cases
        if (anchor.contains("TC_"))
        {
          if (href.length() > 0)
            href = href.substring(0, href.length()-5) + "_tl.html";
          propName = anchor.substring(anchor.indexOf("TC_")+3).toLowerCase();
          anchor = "#" + propName;
        }
        else
        {
          // Get and set methods are converted into a simple property link
          Pattern property = Pattern.compile("#(get|set)([^(]*)");
          Matcher propM = property.matcher(anchor);
          if (propM.find())
          {
            anchor = "#";
            if (entity.length() > 0)
              anchor += linkText + "_";
            else
              anchor += tableName + "_";

            propName = propM.group(2);
            anchor += propName;
            anchor = anchor.toLowerCase();
          }
          else
            anchor = "";
        }
        anchor = StringUtil.asStringOrEmpty(anchor);

        href += anchor;

        if (anchor.length() > 0)
        {
          linkText = propName;
        }
        else
        {
          if (linkText.length() > 0)
            linkText += ".";

          // For other members, "{@link Claim#process(x)}" gives link text "Claim.process" and href
          // "Claim.html" with no anchor.
          if (memberName.indexOf('(') == -1)
            linkText += memberName.substring(1);
          else
            linkText += memberName.substring(1, memberName.indexOf('('));
        }
      }

      // Each matched tag is replaced in place, and text between tags is copied unchanged.
      m.appendReplacement(resolvedDesc,
                          "<a href=\'../typelist/" + href + "\'>" + linkText + "</a>");
    }

    // Copies the text after the last tag, so a description without tags comes back unchanged.
    m.appendTail(resolvedDesc);

    return resolvedDesc.toString();
  }
}
