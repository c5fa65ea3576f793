// Stand-in for the classic standard HTML doclet (gone from Java 17, served by no registry). From the
// root doc it writes, in the "-d" folder: index.html, naming each package and its included classes
// with the first sentence of their comments, and a page a class, <package folders>/<Name>.html, with
// its superclass, interfaces and comment, then its fields, constructors and methods with their
// comments, @param and @return texts. Types of included classes are linked to their pages.
package com.sun.tools.doclets.formats.html;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes only index.html and one page per class, unlike the standard HTML doclet, which also
 * writes package summaries, frame and tree pages, an index of all names, help pages and a
 * stylesheet.
 */
public class HtmlDoclet {
  public final ConfigurationImpl configuration = ConfigurationImpl.getInstance();

  private final Set<ClassDoc> _included = new HashSet<>();
  private String _toRoot = "";

  public boolean start(HtmlDoclet doclet, RootDoc root) {
    return doclet.write(root);
  }

  private boolean write(RootDoc root) {
    configuration.setOptions(root.options());
    _included.addAll(Arrays.asList(root.classes()));
    StringBuilder index = new StringBuilder("<h1>Packages</h1>\n");
    PackageDoc[] packages = root.specifiedPackages();
    Arrays.sort(packages, Comparator.comparing(PackageDoc::name));
    for (PackageDoc pakkage : packages) {
      index.append("<h2>").append(escape(pakkage.name())).append("</h2>\n<ul>\n");
      for (ClassDoc classDoc : sorted(pakkage.allClasses())) {
        _toRoot = "";
        index.append("<li>").append(link(classDoc)).append(' ').append(text(classDoc.firstSentenceTags())).append("</li>\n");
        writeClass(classDoc);
      }
      index.append("</ul>\n");
    }
    writePage("index.html", "Index", index.toString());
    return true;
  }

  private void writeClass(ClassDoc classDoc) {
    String path = classDoc.qualifiedTypeName().replace('.', '/') + ".html";
    _toRoot = "../".repeat(path.split("/").length - 1);
    StringBuilder html = new StringBuilder("<h1>").append(classDoc.isInterface() ? "Interface " : "Class ")
        .append(escape(classDoc.qualifiedTypeName())).append("</h1>\n");
    if (classDoc.superclass() != null) {
      html.append("<p>extends ").append(link(classDoc.superclass())).append("</p>\n");
    }
    if (classDoc.interfaces().length > 0) {
      html.append("<p>implements ").append(Arrays.stream(classDoc.interfaces()).map(this::link)
          .collect(Collectors.joining(", "))).append("</p>\n");
    }
    html.append("<div>").append(text(classDoc.inlineTags())).append("</div>\n<h2>Fields</h2>\n<dl>\n");
    for (FieldDoc field : sorted(classDoc.fields())) {
      html.append("<dt><code>").append(type(field.type())).append(' ').append(escape(field.name())).append("</code></dt>\n<dd>")
          .append(text(field.inlineTags())).append("</dd>\n");
    }
    html.append("</dl>\n<h2>Constructors</h2>\n<dl>\n");
    for (ConstructorDoc constructor : classDoc.constructors()) {
      member(html, "", constructor);
    }
    html.append("</dl>\n<h2>Methods</h2>\n<dl>\n");
    for (MethodDoc method : sorted(classDoc.methods())) {
      member(html, type(method.returnType()) + " ", method);
    }
    writePage(path, classDoc.qualifiedTypeName(), html.append("</dl>\n").toString());
  }

  private void member(StringBuilder html, String prefix, ExecutableMemberDoc member) {
    html.append("<dt><code>").append(prefix).append(escape(member.name())).append('(');
    Parameter[] parameters = member.parameters();
    for (int i = 0; i < parameters.length; i++) {
      html.append(i > 0 ? ", " : "").append(type(parameters[i].type())).append(' ').append(escape(parameters[i].name()));
    }
    html.append(")</code></dt>\n<dd>").append(text(member.inlineTags()));
    for (ParamTag tag : member.paramTags()) {
      html.append("<br><code>").append(escape(tag.parameterName())).append("</code> - ").append(text(tag.inlineTags()));
    }
    for (Tag tag : member.tags("return")) {
      html.append("<br>Returns: ").append(tag.text());
    }
    html.append("</dd>\n");
  }

  private String type(Type type) {
    ClassDoc classDoc = type.asClassDoc();
    return (classDoc != null && _included.contains(classDoc) ? link(classDoc) : escape(type.qualifiedTypeName()))
        + type.dimension();
  }

  private String link(ClassDoc classDoc) {
    if (!_included.contains(classDoc)) {
      return escape(classDoc.qualifiedTypeName());
    }
    return "<a href=\"" + _toRoot + classDoc.qualifiedTypeName().replace('.', '/') + ".html\">"
        + escape(classDoc.qualifiedTypeName()) + "</a>";
  }

  private void writePage(String path, String title, String body) {
    File file = new File(configuration.destDirName, path);
    file.getParentFile().mkdirs();
    String html = "<!DOCTYPE html>\n<html><head><meta charset=\"" + configuration.charset + "\"><title>" + escape(title)
        + "</title></head>\n<body>\n" + body + "</body></html>\n";
    try {
      Files.write(file.toPath(), html.getBytes(Charset.forName(configuration.charset)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static <T extends Doc> T[] sorted(T[] docs) {
    Arrays.sort(docs, Comparator.comparing(Doc::name));
    return docs;
  }

  /** Comment text is HTML already, and is written as it is. */
  private static String text(Tag[] tags) {
    // Inline tags such as {@link} become their bare tag text here, while the standard doclet turns
    // them into links.
    return Arrays.stream(tags).map(Tag::text).collect(Collectors.joining());
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
