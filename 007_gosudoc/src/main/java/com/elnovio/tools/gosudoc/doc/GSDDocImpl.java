/*
 * Holds what every doc shares: its name, the root it belongs to, its comment text and its block
 * tags. Subclasses add text through addTextComments and tags through addTag while they initialize,
 * and the javadoc queries then read from these. tags(tagname) filters the tags by kind, and
 * inlineTags wraps the whole comment in one text tag. Each kind check here answers false, so a
 * subclass overrides only the checks that are true for it.
 */
package com.elnovio.tools.gosudoc.doc;

import com.elnovio.tools.gosudoc.misc.GSDSourcePositionImpl;
import com.sun.javadoc.Doc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.tools.doclets.internal.toolkit.util.TextTag;

import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every doc of the tree: its name, the root it belongs to, its comment text and its block
 * tags (such as a method's return tag).
 */
public abstract class GSDDocImpl implements Doc {
  protected String _name;
  protected GSDRootDocImpl _rootDoc;
  private String _rawCommentText = "";
  /**
   * Kept in the order added; tags() and tags(tagname) return them in that order.
   */
  private final List<Tag> _tags = new ArrayList<Tag>();

  public GSDDocImpl(String name, GSDRootDocImpl rootDoc) {
    _name = name;
    _rootDoc = rootDoc;
  }

  public String name() {
    return _name;
  }

  /**
   * Appends text to the comment, on a new line when there is one already.
   */
  protected void addTextComments(String text) {
    // Example: "Returns the sum." and then "Never negative." give "Returns the sum.\nNever
    // negative.".
    _rawCommentText = _rawCommentText.isEmpty() ? text : _rawCommentText + "\n" + text;
  }

  protected void addTag(Tag tag) {
    _tags.add(tag);
  }

  public String commentText() {
    return _rawCommentText;
  }

  public String getRawCommentText() {
    return _rawCommentText;
  }

  public void setRawCommentText(String rawDocumentation) {
    // Null is stored as "", so the isEmpty and indexOf calls elsewhere never meet null.
    _rawCommentText = rawDocumentation != null ? rawDocumentation : "";
  }

  public Tag[] tags() {
    return _tags.toArray(new Tag[_tags.size()]);
  }

  public Tag[] tags(String tagname) {
    List<Tag> tags = new ArrayList<Tag>();
    for (Tag tag : _tags) {
      // Kinds must match exactly; when none does, the result is an empty array rather than null.
      if (tag.kind().equals(tagname)) {
        tags.add(tag);
      }
    }
    return tags.toArray(new Tag[tags.size()]);
  }

  public SeeTag[] seeTags() {
    return new SeeTag[0];
  }

  public Tag[] inlineTags() {
    return new Tag[] {new TextTag(this, _rawCommentText)};
  }

  /**
   * The comment up to and including the first period that ends a sentence.
   */
  public Tag[] firstSentenceTags() {
    // Trace of "Sums a.\nIt is. Fast": ". " is at 13 and ".\n" is at 6, so end is 6 and the
    // sentence is "Sums a.". A period at the very end of the text matches neither pattern, so the
    // whole text is returned.
    int end = _rawCommentText.indexOf(". ");
    int newlineEnd = _rawCommentText.indexOf(".\n");
    if (newlineEnd >= 0 && (end < 0 || newlineEnd < end)) {
      end = newlineEnd;
    }
    String sentence = end < 0 ? _rawCommentText : _rawCommentText.substring(0, end + 1);
    return new Tag[] {new TextTag(this, sentence)};
  }

  public int compareTo(Object obj) {
    // Orders by simple name only, so two docs of the same name compare as equal.
    return name().compareTo(((Doc) obj).name());
  }

  public boolean isField() {
    return false;
  }

  public boolean isEnumConstant() {
    return false;
  }

  public boolean isConstructor() {
    return false;
  }

  public boolean isMethod() {
    return false;
  }

  public boolean isAnnotationTypeElement() {
    return false;
  }

  public boolean isInterface() {
    return false;
  }

  public boolean isException() {
    return false;
  }

  public boolean isError() {
    return false;
  }

  public boolean isEnum() {
    return false;
  }

  public boolean isAnnotationType() {
    return false;
  }

  public boolean isOrdinaryClass() {
    return false;
  }

  public boolean isClass() {
    return false;
  }

  public boolean isIncluded() {
    return true;
  }

  public SourcePosition position() {
    return new GSDSourcePositionImpl();
  }

  protected boolean isVoid(IType type) {
    // The type is matched by its name, so it must not be null.
    return "void".equals(type.getName());
  }

  public String toString() {
    return name();
  }
}
