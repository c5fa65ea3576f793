/*
 * Builds an XML type-info document for one QDox-parsed class. The constructor picks the public
 * methods, constructors and fields. writeTypeInfo then emits a class element holding desc,
 * deprecated, method, cons and var children. The XML goes into a FileBuffer, and the target .gti
 * path is found by mirroring the source's place under src into res. That path is added to
 * seenFiles, and the buffer is handed to VCSHelper.checkInSourceFile. fixComment normalises every
 * Javadoc text that is written.
 */
package com.elnovio.tools.codegen.api;

import com.elnovio.commons.util.FileBuffer;
import com.elnovio.tools.codegen.CodeGenUtil;
import com.elnovio.tools.entitygen.VCSHelper;
import com.thoughtworks.qdox.model.AbstractJavaEntity;
import com.thoughtworks.qdox.model.Annotation;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.JavaSource;

import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;
import gw.lang.InternalAPI;
import gw.util.StreamUtil;
import gw.xml.XmlSerializationOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JavaAPITypeInfoGenClass {
  static final String SRC_DIR = "src";
  private static final String RES_DIR = "res";

  private static final String TYPE_INFO_SUFFIX = "TypeInfo";

  private static final String RETURN  = "return";
  private static final String PARAM   = "param";
  private static final String THROWS  = "throws";

  private JavaClass _javaClass;
  private boolean _testModule;
  private List<JavaMethod> _methods;
  private List<JavaMethod> _constructors;
  /**
   * When true, public non-constructor methods without a comment are dropped while the lists are
   * built, so writeTypeInfo never sees or warns about them. Constructors are kept either way.
   */
  private boolean _ignoreMethodWithoutComments;
  private List<JavaField> _fields;
  static final String DOT_GTI_SUFFIX = ".gti";

  /**
   * The method, constructor and field lists are taken once here, and writeTypeInfo uses only these
   * lists.
   */
  public JavaAPITypeInfoGenClass(JavaClass javaClass, boolean testModule, boolean ignoreMethodWithoutComments) {
    _javaClass = javaClass;
    _testModule = testModule;
    _ignoreMethodWithoutComments = ignoreMethodWithoutComments;
    buildMethodAndConstructorInfo(javaClass);
    buildFieldInfo(javaClass);

  }

  public void writeTypeInfo(VCSHelper classGen, File projectRoot, Set<File> seenFiles) {
    FileBuffer tempFile = new FileBuffer(); // this will be the temp file into which the xml will be written

    try {
      // write to xml
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XmlSerializationOptions options = new XmlSerializationOptions();
      XmlWriter writer = XmlWriterFactory.newDefaultXmlWriter(baos, options);
      writer.startElement("class");

      // class description
      String classDesc = getJavadocDescription();
      writer.startElement("desc");
      writer.addText(classDesc);
      writer.endElement();

      // class deprecation if necessary
      DocletTag deprecated = _javaClass.getTagByName("deprecated");
      if (deprecated != null) {
        writer.startElement("deprecated");
        writer.addText(fixComment(deprecated.getValue()));
        writer.endElement();
      }

      // method info
      List<JavaMethod> methods = _methods;
      for (JavaMethod javaMethod : methods) {
        if (isHidden(javaMethod)) {
          continue; // ignore methods that are hidden
        }
        // fixComment gives null only for a missing comment. A blank comment becomes "", so such a
        // method is still written, with an empty desc.
        String javaMethodComment = fixComment(javaMethod.getComment());
        // Outside a test module an undocumented method is left out. In a test module it is written
        // with a null desc.
        if (javaMethodComment == null && !_testModule) {
          final String signature = getSignature(javaMethod);
          // No warning is printed for signatures starting with "gw.lang" or for equals, hashCode
          // and toString, but those methods are still left out.
          if (!signature.startsWith("gw.lang") && !IGNORED_METHOD_NAMES.contains(javaMethod.getName())) {
            System.out.println("WARNING: Method " + getSignature(javaMethod) + " does not have any JavaDoc");
          }
          continue;
        }
        writer.startElement("method");
        writer.addAttribute("name", javaMethod.getName());
        writer.addElement("desc", javaMethodComment);
        setDeprecated(writer, javaMethod);
        final DocletTag returnDesc = javaMethod.getTagByName(RETURN);
        if (returnDesc != null) {
          writer.addElement("return", fixComment(returnDesc.getValue()));
        }
        addParamDocs(writer, javaMethod);
        addThrowsDocs(writer, javaMethod);
        writer.endElement();
      }

      List<JavaMethod> constructors = _constructors;
      for (JavaMethod javaMethod : constructors) {
        if (isHidden(javaMethod)) {
          continue; // ignore methods that are hidden
        }
        String javaMethodComment = fixComment(javaMethod.getComment());
        if (javaMethodComment == null && !_testModule) {
          final String signature = getSignature(javaMethod);
          if (!signature.startsWith("gw.lang") && !IGNORED_METHOD_NAMES.contains(javaMethod.getName())) {
            System.out.println("WARNING: Method " + javaMethod.getCallSignature() + " in class " + javaMethod.getParentClass().getName() + " does not have any JavaDoc");
          }
          continue;
        }
        writer.startElement("cons");
        writer.addElement("desc", javaMethodComment);
        setDeprecated(writer, javaMethod);
        addParamDocs(writer, javaMethod);
        addThrowsDocs(writer, javaMethod);
        writer.endElement();
      }

      // field info
      List<JavaField> fields = _fields;
      // Every public field from buildFieldInfo is written, documented or not, unless it is marked
      // internal.
      for (JavaField javaField : fields) {
        if (isHidden(javaField)) {
          continue; // ignore fields that are hidden
        }
        writer.startElement("var");
        writer.addAttribute("name", javaField.getName());
        setDeprecated(writer, javaField);
        writer.addElement("desc", fixComment(javaField.getComment()));
        writer.endElement();
      }

      writer.endElement(); // class
      writer.finish();

      tempFile.getWriter().write(StreamUtil.toString(baos.toByteArray()));

      // The source URL is turned into a canonical path so that it shares the same canonical src
      // prefix that getTargetGtiFile checks.
      File outFile = getTargetGtiFile(new File(_javaClass.getSource().getURL().toURI()).getCanonicalPath(), projectRoot);
      // Stored canonically so that callers can compare it with other canonical files.
      seenFiles.add(outFile.getCanonicalFile());

      classGen.checkInSourceFile(outFile, tempFile, true);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * With projectRoot /p and /p/src/com/x/Foo.java, the extension is cut to give /p/src/com/x/Foo.
   * The relative part is /com/x/Foo, and the result is /p/res/com/x/Foo.gti.
   */
  public static File getTargetGtiFile(String javaFileFullPath, File projectRoot) throws IOException {
    final File srcDir = new File(projectRoot, SRC_DIR);
    final String srcPath = srcDir.getCanonicalPath();
    if (!javaFileFullPath.startsWith(srcPath)) {
      throw new IllegalStateException(javaFileFullPath + " is not within " + srcPath);
    }
    final String typeFullPath = javaFileFullPath.substring(0, javaFileFullPath.lastIndexOf('.'));
    final String typeRelPath = typeFullPath.substring(srcPath.length());
    final String gtiFileRelPath = typeRelPath + DOT_GTI_SUFFIX;
    final File resDir = getResourceDirectory(projectRoot);
    // Only res itself is created here; package subdirectories under it are not.
    if (!resDir.isDirectory() && !resDir.mkdir()) {
      throw new RuntimeException("Could not make directory: " + resDir);
    }
    return new File(resDir, gtiFileRelPath);
  }

  public static File getResourceDirectory(File projectRoot) {
    return new File(projectRoot, RES_DIR);
  }

  /**
   * A method directly under a JavaSource is named from the file, as in "Foo.java.bar". Otherwise
   * the name is the class's fully qualified name plus the member name, as in "gw.lang.X.bar",
   * which the gw.lang prefix check relies on.
   */
  private String getSignature(AbstractJavaEntity javaMethod) {
    String parentName;
    if (javaMethod.getParent() instanceof JavaSource) {
      try {
        parentName = new File(((JavaSource)javaMethod.getParent()).getURL().toURI()).getName();
      } catch (URISyntaxException ex) {
        throw new RuntimeException(ex);
      }
    } else {
      parentName = javaMethod.getParentClass().getFullyQualifiedName();
    }
    return parentName + "." + javaMethod.getName();
  }

  private boolean isHidden(AbstractJavaEntity javaMethod) {
    return isHidden(javaMethod.getAnnotations());
  }

  /**
   * An element counts as hidden when any annotation's type text equals the fully qualified name of
   * InternalAPI. Null annotations mean not hidden.
   */
  private boolean isHidden(Annotation[] annotations) {
    if (annotations != null) {
      for (Annotation annotation : annotations) {
        if (annotation.getType().getValue().equals(InternalAPI.class.getName())) {
          return true;
        }
      }
    }
    return false;
  }

  private void setDeprecated(XmlWriter writer, AbstractJavaEntity javaMethod) throws IOException {
    DocletTag methodDeprecated = javaMethod.getTagByName("deprecated");
    if (methodDeprecated != null) {
      writer.addElement("deprecated", fixComment(methodDeprecated.getValue()));
    }
  }

  private void addParamDocs(XmlWriter writer, JavaMethod javaMethod) throws IOException {
    Map<String, String> paramDocs = new HashMap<String, String>();
    DocletTag[] paramTags = javaMethod.getTagsByName("param");
    for (DocletTag paramTag : paramTags) {
      String value = paramTag.getValue();
      int firstSpace = value.indexOf(' ');
      if (firstSpace != -1) {
        paramDocs.put(value.substring(0, firstSpace).trim(), value.substring(firstSpace + 1).trim());
      }
    }
    for (JavaParameter javaParameter : javaMethod.getParameters()) {
      writer.startElement("param");
      writer.addAttribute("name", javaParameter.getName());
      writer.addAttribute("type", CodeGenUtil.normalizeParameter(javaParameter));
      writer.addText(paramDocs.get(javaParameter.getName()));
      writer.endElement();
    }
  }

  /**
   * Splits at the first whitespace of any kind: "IOException if read fails" gives type IOException
   * with text "if read fails". A single word becomes the type with an empty description.
   */
  private void addThrowsDocs(XmlWriter writer, AbstractJavaEntity javaMethod) throws IOException {
    DocletTag[] throwsTags = javaMethod.getTagsByName("throws");
    for (DocletTag throwsTag : throwsTags) {
      final String value = throwsTag.getValue();
      int firstWhiteSpace = -1;
      for (int i = 0; i < value.length(); i++) {
        if (Character.isWhitespace(value.charAt(i))) {
          firstWhiteSpace = i;
          break;
        }
      }
      String name, description = "";
      if (firstWhiteSpace != -1) {
        name = value.substring(0, firstWhiteSpace).trim();
        description = value.substring(firstWhiteSpace + 1).trim();
      } else {
        name = value.trim();
      }

      writer.startElement("ex");
      writer.addAttribute("type", name);
      writer.addText(description);
      writer.endElement();
    }
  }

  public String getClassName() {
    return _javaClass.getName();
  }

  public String getPackage() {
    return _javaClass.getPackage().getName();
  }

  /**
   * For class Foo this gives FooTypeInfo.
   */
  public String getName() {
    return _javaClass.getName() + TYPE_INFO_SUFFIX;
  }

  public String getJavadocDescription() {
    String comment = fixComment(_javaClass.getComment());
    if (comment != null) {
      // Removes keyword markers such as "$Revision: 12 $" along with everything up to their
      // closing dollar sign.
      comment = comment.replaceAll("\\$(Author|Revision|DateTime)[^\\$]*\\$", "");
    }
    return comment;
  }

  private void buildFieldInfo(JavaClass javaClass) {
    List<JavaField> fields = new ArrayList<JavaField>();
    JavaField[] javaFields = javaClass.getFields();
    for (JavaField javaField : javaFields) {
      if (javaField.isPublic()) {
        fields.add(javaField);
      }
    }

    _fields = fields;
  }

  /**
   * Non-public members are skipped before the constructor check, so only public constructors and
   * methods are kept.
   */
  private void buildMethodAndConstructorInfo(JavaClass javaClass) {
    List<JavaMethod> constructors = new ArrayList<JavaMethod>();
    List<JavaMethod> methods = new ArrayList<JavaMethod>();
    List<JavaMethod> methodList = new ArrayList<JavaMethod>(Arrays.asList(javaClass.getMethods()));

    for (JavaMethod method : methodList) {
      if (!method.isPublic()) {
        continue;
      }
      if (method.isConstructor()) {
        constructors.add(method);
      } else {
        if (fixComment(method.getComment()) == null && _ignoreMethodWithoutComments) {
          continue;
        }
        methods.add(method);
      }
    }

    _constructors = constructors;
    _methods = methods;
  }

  // strips trailing '*' characters and then trailing whitespace
  private String fixComment(String str) {
    if (str == null) {
      return null;
    }
    int pos = str.length() - 1;
    while (pos >= 0 && str.charAt(pos) == '*') {
      pos--;
    }

    while (pos >= 0 && Character.isWhitespace(str.charAt(pos))) {
      pos--;
    }
    return pos == -1 ? "" : str.substring(0, pos + 1);
  }

  /**
   * Names whose missing Javadoc raises no warning in writeTypeInfo.
   */
  private static List<String> IGNORED_METHOD_NAMES = new ArrayList<String>();
  static {
    IGNORED_METHOD_NAMES.add("equals");
    IGNORED_METHOD_NAMES.add("hashCode");
    IGNORED_METHOD_NAMES.add("toString");
  }
}
