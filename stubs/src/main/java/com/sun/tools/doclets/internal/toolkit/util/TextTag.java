// Stand-in for the classic doclet toolkit's plain text tag (gone from Java 17, served by no
// registry): a piece of comment text of a doc.
package com.sun.tools.doclets.internal.toolkit.util;

import com.sun.javadoc.Doc;
import com.sun.javadoc.Tag;

public class TextTag implements Tag {
  protected final Doc holder;
  protected final String text;

  public TextTag(Doc holder, String text) {
    this.holder = holder;
    this.text = text;
  }

  public Doc holder() {
    return holder;
  }

  public String name() {
    return "Text";
  }

  public String kind() {
    return "Text";
  }

  public String text() {
    return text;
  }

  public Tag[] inlineTags() {
    return new Tag[]{this};
  }

  public String toString() {
    return text;
  }
}
