/*
 * Text tag of kind return that stores null text as an empty string.
 */
package com.elnovio.tools.gosudoc.misc;

import com.sun.javadoc.Doc;
import com.sun.tools.doclets.internal.toolkit.util.TextTag;

public class GSDReturnValueTag extends TextTag
{
  public GSDReturnValueTag(Doc holder, String text) {
    super(holder, text != null ? text : "");
  }

  public String kind() {
    return "return";
  }
}
