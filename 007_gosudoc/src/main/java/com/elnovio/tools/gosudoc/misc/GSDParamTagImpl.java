/*
 * Represents one @param tag, keeping the holder, the parameter name and the comment text wrapped
 * in a TextTag. text() rebuilds the tag from kind, name and comment; e.g. name count with comment
 * "the total" gives "param count the total".
 */
package com.elnovio.tools.gosudoc.misc;

import com.sun.javadoc.Doc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.tools.doclets.internal.toolkit.util.TextTag;

public class GSDParamTagImpl implements ParamTag
{
  private Doc _holder;
  private String _paramName;
  private TextTag _content;

  public GSDParamTagImpl(Doc holder, String name, String comment) {
    _holder = holder;
    _paramName = name;
    // A null comment becomes empty text, so text() and inlineTags never see null.
    _content = new TextTag(holder, comment != null ? comment : "");
  }

  public String parameterName() {
    return _paramName;
  }

  public String parameterComment() {
    return "parameterComment";
  }

  public boolean isTypeParameter() {
    return false;
  }

  public String name() {
    return kind();
  }

  public Doc holder() {
    return _holder;
  }

  public String kind() {
    return "param";
  }

  public String text() {
    return kind() + " " + _paramName + " " + _content.text();
  }

  public Tag[] inlineTags() {
    // The whole comment is returned as a single inline text tag, and no first sentence is split
    // out.
    return new Tag[] { _content };
  }

  public Tag[] firstSentenceTags() {
    return new Tag[0];
  }

  public SourcePosition position() {
    return null;
  }
}
