package com.elnovio.tools.dictionary.data;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.tools.dictionary.common.writer.TableWriter;

import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.HTMLEscapeUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Some utilities, mostly for HTML
 * 
 */
public class DictionaryWriterUtil {
  private static ScreenRefWriter _screenRefWriter;

  public DictionaryWriterUtil() {
  }

  /**
   * For example, 3 gives "&nbsp;&nbsp;&nbsp;". Zero or a negative count gives an empty string.
   */
  public static String getSpacerString(int numRepeats) {
    return StringUtils.repeat(getSingleSpacer(), numRepeats);
  }

  private static String getSingleSpacer() {
    return "&nbsp;";
  }

  /**
   * Null until setScreenRefWriter has been called.
   */
  public static ScreenRefWriter getScreenRefWriter() {
    return _screenRefWriter;
  }

  public static void setScreenRefWriter(ScreenRefWriter screenRefWriter) {
    _screenRefWriter = screenRefWriter;
  }

  /**
   * Only the description is escaped. The name is placed inside the markup unchanged.
   */
  public static String getGlossaryLink(String name, String description) {
    return "<sup>" +
      "<span class='glossaryLink' onclick=\"popupDefinition(event, '<b>"+name+"</b><br>"+HTMLEscapeUtil.escape(description)+"')\">?</span>" +
      "</sup>";
  }

  /**
   * Renders a type-link -- the name of a type (table, typelist, etc), which when clicked on,
   * brings up that table.
   *
   * @param name   the name of the type to link to
   * @param prefix the path-prefix of the page to be linked to.
   * @return a link to the type
   */
  public static String buildTypeLink(String name, String prefix) {
    // The " (extension)" suffix is removed before the type lookup and added back after the anchor,
    // so it is never part of the link text.
    boolean extension = false;
    if (name.endsWith(" (extension)")) {
      extension = true;
      name = name.substring(0, name.lastIndexOf(" (extension)"));
    }

    IEntityType type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(name));
    IType superType = TableWriter.getSuperTypeRecursive(type);
    String subtypeLink = "";
    String entityLink;
    // Subtypes have no page of their own. For example, subtype Sub under root Base links to
    // "Base.html#Sub".
    if (superType != null && superType != type)  // For entity that is subtype, display link to parent
    {
      entityLink = superType.getRelativeName();
      subtypeLink = "#" + name; // leave a named link for the subtype with in the supertype page
    } else {
      entityLink = name;
    }
    String url = entityLink + ".html" + subtypeLink;

    return "<A HREF=\"" + prefix + url + "\" TARGET=\"tableFrame\">" + name + "</A>" + (extension ? " (extension)" : "");
  }

  /**
   * Looks the name up as "entity." + name. Unknown names and non-entity types come back as the
   * bare name with no link, and without any " (extension)" suffix.
   */
  public static String buildTypeLinkAbsolute(String name, String prefix) {
    boolean extension = false;
    if (name.endsWith(" (extension)")) {
      extension = true;
      name = name.substring(0, name.lastIndexOf(" (extension)"));
    }

    IType proxy = TypeSystem.getByFullNameIfValid("entity." + name);
    if (proxy == null) {
      return name;
    }
    ITypeInfo type = proxy.getTypeInfo();
    if (type instanceof IEntityTypeInfo) {
      if (name.startsWith("typekey.")) {
        return " <A HREF=\"" + proxy.getRelativeName() + "_tl.html" + "\" TARGET=\"tableFrame\">" + proxy.getRelativeName() + "</A>";
      }

      name = proxy.getRelativeName();

      IType superType = TableWriter.getSuperTypeRecursive(proxy);
      String subtypeLink = "";
      String entityLink;
      if (superType != null && superType != proxy)  // For entity that is subtype, display link to parent
      {
        entityLink = superType.getRelativeName();
        subtypeLink = "#" + name; // leave a named link for the subtype with in the supertype page
      } else {
        entityLink = name;
      }
      String url = entityLink + ".html" + subtypeLink;

      return "<A HREF=\"" + prefix + url + "\" TARGET=\"tableFrame\">" + proxy.getRelativeName() + "</A>" + (extension ? " (extension)" : "");
    } else {
      return name;
    }
  }
}
