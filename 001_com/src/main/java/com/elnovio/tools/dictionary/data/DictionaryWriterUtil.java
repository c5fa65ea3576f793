/*
 * Static helpers for the dictionary's HTML: padding made of non-breaking spaces, a glossary popup
 * link, and a shared ScreenRefWriter slot that callers set and read.
 */
package com.elnovio.tools.dictionary.data;

import gw.pl.util.HTMLEscapeUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Some utilities, mostly for HTML
 * 
 */
public class DictionaryWriterUtil {
  /**
   * Static and unset until setScreenRefWriter is called, so getScreenRefWriter returns null before
   * that.
   */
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

  public static ScreenRefWriter getScreenRefWriter() {
    return _screenRefWriter;
  }

  public static void setScreenRefWriter(ScreenRefWriter screenRefWriter) {
    _screenRefWriter = screenRefWriter;
  }

  /**
   * The description is HTML-escaped before it goes into the popupDefinition call argument.
   */
  public static String getGlossaryLink(String name, String description) {
    return "<sup>" +
      "<span class='glossaryLink' onclick=\"popupDefinition(event, '<b>"+name+"</b><br>"+HTMLEscapeUtil.escape(description)+"')\">?</span>" +
      "</sup>";
  }
}
