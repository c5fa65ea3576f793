// Stand-in for the platform's GosuDoc HTML writer. It documents the Gosu classes of its input folders
// as the type system reads them: an index.html naming every class, and a page a class, named
// <full name>.html, with its supertype, description, constructors, properties and methods and their
// doc comments. A class with errors is listed in the index with them. Classes of this run are linked;
// a Java class is linked to the first external doc root, by its module and package.
package gw.gosudoc;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.java.IJavaType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GSDocHTMLWriter {
  private File _output;
  private List<File> _inputDirs = new ArrayList<>();
  private String[] _externalDocs = new String[0];
  private final Set<String> _documented = new TreeSet<>();

  /** The one argument is the platform's parent writer; there is none here. */
  public GSDocHTMLWriter(Object parent) {
  }

  public void setOutput(File output) {
    _output = output;
  }

  public void setInputDirs(List<File> inputDirs) {
    _inputDirs = inputDirs;
  }

  public void setExternalDocs(String[] externalDocs) {
    _externalDocs = externalDocs;
  }

  public void write() throws IOException {
    GosuClassTypeLoader loader = new GosuClassTypeLoader(_inputDirs);
    List<IType> types = new ArrayList<>();
    for (CharSequence name : loader.getAllTypeNames()) {
      types.add(loader.getType(name.toString()));
      _documented.add(name.toString());
    }
    StringBuilder index = new StringBuilder("<h1>Gosu types</h1>\n<ul>\n");
    for (IType type : types) {
      try {
        ITypeInfo info = type.getTypeInfo();
        index.append("<li>").append(link(type)).append(' ').append(firstSentence(info.getDescription())).append("</li>\n");
        writeFile(type.getName() + ".html", typePage(type, info));
      } catch (RuntimeException e) {
        index.append("<li>").append(escape(type.getName())).append(": <pre>").append(escape(e.getMessage())).append("</pre></li>\n");
      }
    }
    writeFile("index.html", page("Gosu types", index.append("</ul>\n").toString()));
  }

  private String typePage(IType type, ITypeInfo info) {
    StringBuilder html = new StringBuilder("<h1>").append(escape(type.getName())).append("</h1>\n");
    if (type.getSupertype() != null) {
      html.append("<p>extends ").append(link(type.getSupertype())).append("</p>\n");
    }
    html.append("<div>").append(text(info.getDescription())).append("</div>\n<h2>Constructors</h2>\n<dl>\n");
    for (IConstructorInfo constructor : info.getConstructors()) {
      member(html, escape(type.getRelativeName()) + parameters(constructor.getParameters()), constructor.getDescription(), constructor.getParameters(), null);
    }
    html.append("</dl>\n<h2>Properties</h2>\n<dl>\n");
    for (IPropertyInfo property : info.getProperties()) {
      if (property.getOwnersType() == type) {
        member(html, escape(property.getName()) + " : " + link(property.getFeatureType()), property.getDescription(), new IParameterInfo[0], null);
      }
    }
    html.append("</dl>\n<h2>Methods</h2>\n<dl>\n");
    for (IMethodInfo method : info.getMethods()) {
      if (method.getOwnersType() == type) {
        member(html, escape(method.getDisplayName()) + parameters(method.getParameters()) + " : " + link(method.getReturnType()),
            method.getDescription(), method.getParameters(), method.getReturnDescription());
      }
    }
    return page(type.getName(), html.append("</dl>\n").toString());
  }

  private void member(StringBuilder html, String signature, String description, IParameterInfo[] parameters, String returns) {
    html.append("<dt><code>").append(signature).append("</code></dt>\n<dd>").append(text(description));
    for (IParameterInfo parameter : parameters) {
      if (parameter.getDescription() != null) {
        html.append("<br><code>").append(escape(parameter.getName())).append("</code> - ").append(parameter.getDescription());
      }
    }
    if (returns != null) {
      html.append("<br>Returns: ").append(returns);
    }
    html.append("</dd>\n");
  }

  private String parameters(IParameterInfo[] parameters) {
    List<String> list = new ArrayList<>();
    for (IParameterInfo parameter : parameters) {
      list.add(escape(parameter.getName()) + " : " + link(parameter.getFeatureType()));
    }
    return "(" + String.join(", ", list) + ")";
  }

  private String link(IType type) {
    if (type.isArray()) {
      return link(type.getComponentType()) + "[]";
    }
    if (_documented.contains(type.getName())) {
      return "<a href=\"" + type.getName() + ".html\">" + escape(type.getName()) + "</a>";
    }
    if (type instanceof IJavaType && _externalDocs.length > 0 && !type.isPrimitive()
        && ((IJavaType) type).getBackingClass().getModule().isNamed()) {
      Class<?> javaClass = ((IJavaType) type).getBackingClass();
      return "<a href=\"" + _externalDocs[0] + "/" + javaClass.getModule().getName() + "/"
          + javaClass.getName().replace('.', '/') + ".html\">" + escape(type.getName()) + "</a>";
    }
    return escape(type.getName());
  }

  private String page(String title, String body) {
    return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>\n"
        + body + "</body></html>\n";
  }

  private void writeFile(String path, String html) throws IOException {
    File file = new File(_output, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), html.getBytes(StandardCharsets.UTF_8));
  }

  private static String text(String description) {
    return description == null ? "" : description;
  }

  private static String firstSentence(String description) {
    String text = text(description);
    int end = text.indexOf(". ");
    return end < 0 ? text : text.substring(0, end + 1);
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
