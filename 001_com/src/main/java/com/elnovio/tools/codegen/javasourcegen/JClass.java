/*
 * Holds the parts of one generated Java class and prints them as source text. Callers set the
 * package, header, modifiers and Javadoc, add imports, fields, constructors and methods, then call
 * printToBuffer. print walks those parts in a fixed order, and each field, constructor and method
 * prints itself at a two-space indent. A JClass also serves as a type reference: fields,
 * parameters and return types print its package-qualified name.
 */
package com.elnovio.tools.codegen.javasourcegen;

import com.elnovio.commons.util.FileBuffer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A Java class to generate, or a class named as a type. It prints as: header comment, package,
 * imports, Javadoc, declaration, then its fields, constructors and methods in the order added.
 */
public class JClass {
  private final String _name;
  private final JModifiers _modifiers = new JModifiers();
  private final JDocComment _jDocComment = new JDocComment();
  /**
   * A linked set: an import added twice prints once, and imports print in the order they were
   * first added.
   */
  private final Set<String> _imports = new LinkedHashSet<String>();
  private final List<JField> _fields = new ArrayList<JField>();
  private final List<JConstructor> _constructors = new ArrayList<JConstructor>();
  private final List<JMethod> _methods = new ArrayList<JMethod>();
  private JComment _header;
  private String _packageName;
  private String _superClass;

  public JClass(String name) {
    _name = name;
  }

  /**
   * The class's name: without its package when shortName is true, else qualified by the package
   * when it has one.
   */
  public String getName(boolean shortName) {
    // For name Foo in package a.b, false gives a.b.Foo and true gives Foo; with no package both
    // give Foo.
    return shortName || _packageName == null ? _name : _packageName + "." + _name;
  }

  public String getPackageName() {
    return _packageName;
  }

  public void setPackageName(String packageName) {
    _packageName = packageName;
  }

  public JModifiers getModifiers() {
    return _modifiers;
  }

  public JDocComment getJDocComment() {
    return _jDocComment;
  }

  public void setHeader(JComment header) {
    _header = header;
  }

  public void setSuperClass(String superClass) {
    _superClass = superClass;
  }

  public void addImport(String className) {
    _imports.add(className);
  }

  public void addField(JField field) {
    _fields.add(field);
  }

  /**
   * The new constructor takes this class's short name but is not yet part of the class; it prints
   * only after addConstructor.
   */
  public JConstructor createConstructor() {
    return new JConstructor(this);
  }

  public void addConstructor(JConstructor constructor) {
    _constructors.add(constructor);
  }

  public void addMethod(JMethod method) {
    _methods.add(method);
  }

  /**
   * The class's source in a new buffer.
   */
  public FileBuffer printToBuffer() throws IOException {
    FileBuffer buffer = new FileBuffer();
    PrintWriter out = new PrintWriter(buffer.getWriter());
    print(out);
    // Flushing pushes whatever the PrintWriter still holds into the FileBuffer's writer before the
    // buffer is returned.
    out.flush();
    return buffer;
  }

  void print(PrintWriter out) {
    if (_header != null) {
      _header.print(out, "");
    }
    if (_packageName != null) {
      out.println("package " + _packageName + ";");
      out.println();
    }
    for (String className : _imports) {
      out.println("import " + className + ";");
    }
    if (!_imports.isEmpty()) {
      out.println();
    }
    _jDocComment.print(out, "");
    // toSource ends each modifier with a space, so public gives "public class Foo {" and no
    // modifiers give "class Foo {".
    out.println(_modifiers.toSource() + "class " + _name + (_superClass != null ? " extends " + _superClass : "") + " {");
    for (JField field : _fields) {
      field.print(out, "  ");
    }
    for (JConstructor constructor : _constructors) {
      out.println();
      constructor.print(out, "  ");
    }
    for (JMethod method : _methods) {
      out.println();
      method.print(out, "  ");
    }
    out.println("}");
  }
}
