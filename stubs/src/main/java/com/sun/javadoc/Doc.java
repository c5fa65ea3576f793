// Stand-in for the classic doclet API (gone from Java 17, served by no registry), kept to the members
// the GosuDoc classes and the HtmlDoclet stand-in call.
package com.sun.javadoc;

public interface Doc extends Comparable<Object> {
  String name();

  String commentText();

  String getRawCommentText();

  void setRawCommentText(String rawDocumentation);

  Tag[] tags();

  /** The block tags of that kind, e.g. "return". */
  Tag[] tags(String tagname);

  SeeTag[] seeTags();

  Tag[] inlineTags();

  Tag[] firstSentenceTags();

  boolean isField();

  boolean isEnumConstant();

  boolean isConstructor();

  boolean isMethod();

  boolean isAnnotationTypeElement();

  boolean isInterface();

  boolean isException();

  boolean isError();

  boolean isEnum();

  boolean isAnnotationType();

  boolean isOrdinaryClass();

  boolean isClass();

  boolean isIncluded();

  SourcePosition position();
}
