/*
 * Turns one parsed Java class into a Gosu doc tree and writes it out as a .gti resource. The
 * constructor filters the class's public methods, constructors and public fields into three lists.
 * writeTypeInfo then walks those lists, skips hidden members, and builds method, constructor and
 * var nodes, adding parameter, exception and deprecation details from javadoc tags. The tree is
 * serialized and handed to ClassGenerator.checkInSourceFile under res, at the path the source has
 * under src. Older TypeInfo.java sources for the class are then removed. Outside test modules, an
 * undocumented visible method or constructor stops the write with IllegalArgumentException.
 */
package com.elnovio.tools.codegen.api;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.tools.codegen.CodeGenUtil;
import com.elnovio.tools.entitygen.ClassGenerator;
import com.thoughtworks.qdox.model.AbstractJavaEntity;
import com.thoughtworks.qdox.model.Annotation;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.JavaSource;

import gw.lang.GosuShop;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.javadoc.IBaseFeatureNode;
import gw.lang.javadoc.IClassDocNode;
import gw.lang.javadoc.IConstructorNode;
import gw.lang.javadoc.IExceptionNode;
import gw.lang.javadoc.IMethodNode;
import gw.lang.javadoc.IParamNode;
import gw.lang.javadoc.IVarNode;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaAPITypeInfoGenClass
{
  static final String SRC_DIR = "src";
  private final static String RES_DIR = "res";
  private final static String TYPE_INFO_SUFFIX = "TypeInfo";
  private final static String RETURN = "return";
  private final static String PARAM = "param";
  private final static String THROWS = "throws";
  private static final String DEFAULT_SCRIPTABILITY;

  static
  {
    ScriptabilityModifier[] defaultValue;
    try
    {
      defaultValue = (ScriptabilityModifier[])Scriptable.class.getMethod("value").getDefaultValue();
    }
    catch (NoSuchMethodException e)
    {
      // A static initializer cannot throw checked exceptions, so a missing value element is
      // rethrown unchecked and class initialization fails.
      throw new RuntimeException(e);
    }
    // Iterables.toString renders the default modifiers' names as one bracketed, comma-separated
    // string.
    DEFAULT_SCRIPTABILITY = Iterables.toString(Iterables.transform(Arrays.asList(defaultValue), new Function<ScriptabilityModifier, Object>()
    {
      @Override
      public Object apply(ScriptabilityModifier from)
      {
        return from.name();
      }
    }));
  }

  private JavaClass _javaClass;
  /**
   * True when the module root name ends in -test; undocumented visible members are then accepted
   * instead of causing an exception.
   */
  private boolean _testModule;
  private List<JavaMethod> _methods;
  private List<JavaMethod> _constructors;
  /**
   * When true, public non-constructor methods without javadoc are dropped before writeTypeInfo
   * sees them; constructors are kept regardless.
   */
  private boolean _ignoreMethodWithoutComments;
  private List<JavaField> _fields;

  public JavaAPITypeInfoGenClass(JavaClass javaClass, boolean testModule, boolean ignoreMethodWithoutComments)
  {
    _javaClass = javaClass;
    _testModule = testModule;
    _ignoreMethodWithoutComments = ignoreMethodWithoutComments;
    // The three member lists must be filled here, because writeTypeInfo iterates them without
    // checking for null.
    buildMethodAndConstructorInfo(javaClass);
    buildFieldInfo(javaClass);
  }

  public void writeTypeInfo(ClassGenerator classGen, boolean isDMClass, File projectRoot)
  {

    IClassDocNode docs = GosuShop.getJavaDocFactory().create();

    docs.setDescription(getJavadocDescription());
    DocletTag deprecated = _javaClass.getTagByName("deprecated");
    if (deprecated != null)
    {
      docs.setDeprecated(deprecated.getValue());
    }
    for (JavaMethod javaMethod : _methods)
    {
      IMethodNode methodDocs = GosuShop.getJavaDocFactory().createMethod();

      if (isHidden(javaMethod, isDMClass))
      {
        continue;
      }
      // Checked only after the hidden test, so hidden members may lack javadoc; in a test module a
      // null comment is passed on as the description.
      if (javaMethod.getComment() == null && !_testModule)
      {
        throw new IllegalArgumentException("Method " + getSignature(javaMethod) + " does not have any JavaDoc");
      }

      methodDocs.setName(javaMethod.getName());
      methodDocs.setDescription(javaMethod.getComment());
      setDeprecated(methodDocs, javaMethod);
      DocletTag returnDesc = javaMethod.getTagByName(RETURN);
      if (returnDesc != null)
      {
        methodDocs.setReturnDescription(returnDesc.getValue());
      }
      addParamDocs(methodDocs, javaMethod);
      addThrowsDocs(methodDocs, javaMethod);
      docs.addChild(methodDocs);
    }
    for (JavaMethod javaMethod : _constructors)
    {
      IConstructorNode constructorDocs = GosuShop.getJavaDocFactory().createConstructor();
      if (isHidden(javaMethod, isDMClass))
      {
        continue;
      }
      if (javaMethod.getComment() == null && !_testModule)
      {
        throw new IllegalArgumentException("Method " + javaMethod.getCallSignature() + " in class " + javaMethod.getParentClass().getName() + " does not have any JavaDoc");
      }

      constructorDocs.setDescription(javaMethod.getComment());
      setDeprecated(constructorDocs, javaMethod);
      addParamDocs(constructorDocs, javaMethod);
      addThrowsDocs(constructorDocs, javaMethod);
      docs.addChild(constructorDocs);
    }
    // Unlike methods and constructors, fields are never required to have javadoc.
    for (JavaField javaField : _fields)
    {
      if (isHidden(javaField, isDMClass))
      {
        continue;
      }
      IVarNode varDocs = GosuShop.getJavaDocFactory().createVar();
      varDocs.setName(javaField.getName());
      setDeprecated(varDocs, javaField);
      varDocs.setDescription(javaField.getComment());
      docs.addChild(varDocs);
    }

    FileBuffer tempFile = new FileBuffer();
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      docs.writeTo(baos);
      File srcDir = new File(projectRoot, SRC_DIR);
      // Both sides are canonicalized so the prefix check compares like with like, without relative
      // segments.
      String srcPath = srcDir.getCanonicalPath();
      String javaFileFullPath = new File(_javaClass.getSource().getURL().toURI()).getCanonicalPath();
      if (!javaFileFullPath.startsWith(srcPath))
        throw new IllegalStateException(javaFileFullPath + " is not within " + srcPath);
      // Example: srcPath /p/src and source /p/src/a/B.java give typeRelPath /a/B, so the resource
      // is res/a/B.gti and the TypeInfo source is src/a/BTypeInfo.java.
      String typeFullPath = javaFileFullPath.substring(0, javaFileFullPath.lastIndexOf('.'));
      String typeRelPath = typeFullPath.substring(srcPath.length());
      String typeInfoFileRelPath = typeRelPath + TYPE_INFO_SUFFIX + ".java";
      String gtiFileRelPath = typeRelPath + ".gti";
      tempFile.getWriter().append(StreamUtil.toString(baos.toByteArray()));
      File resDir = new File(projectRoot, RES_DIR);
      // Ensures res exists; the result is ignored, so an already existing directory is fine.
      resDir.mkdir();
      classGen.checkInSourceFile(new File(resDir, gtiFileRelPath), tempFile, true);
      File typeInfoFileHandle = new File(srcDir, typeInfoFileRelPath);
      // Stale TypeInfo sources are removed both beside the source and in a sibling gen directory,
      // e.g. src/a/BTypeInfo.java and src/a/gen/BTypeInfo.java.
      classGen.removeSourceFile(typeInfoFileHandle);
      classGen.removeSourceFile(new File(new File(typeInfoFileHandle.getParentFile(), "gen"), typeInfoFileHandle.getName()));
    }
    catch (IOException e)
    {
      // Rethrown as plain RuntimeException, not IllegalArgumentException, so the directory walk in
      // JavaAPITypeInfoGenerator does not collect it and it propagates at once.
      throw new RuntimeException(e);
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the name used in error messages. A member whose parent is a JavaSource gets the source
   * file name as prefix; otherwise the prefix is the parent class's fully qualified name, e.g.
   * com.x.Foo.bar.
   */
  private String getSignature(AbstractJavaEntity javaMethod)
  {
    String parentName;
    if (javaMethod.getParent() instanceof JavaSource)
    {
      try
      {
        parentName = new File(((JavaSource) javaMethod.getParent()).getURL().toURI()).getName();
      }
      catch (URISyntaxException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    else
    {
      parentName = ((JavaClass) javaMethod.getParent()).getFullyQualifiedName();
    }
    return parentName + "." + javaMethod.getName();
  }

  private boolean isHidden(AbstractJavaEntity javaMethod, boolean isDMClass)
  {
    String scriptable = getScriptable(javaMethod.getAnnotations());
    if (scriptable == null && isDMClass)
    {
      return true;
    }
    return scriptable != null && scriptable.contains(ScriptabilityModifier.HIDDEN.name());
  }

  private String getScriptable(Annotation[] annotations)
  {
    if (annotations != null)
    {
      for (Annotation annotation : annotations)
      {
        if (annotation.getType().getValue().equals(Scriptable.class.getName()))
        {
          Object value = annotation.getNamedParameter("value");
          return value == null ? DEFAULT_SCRIPTABILITY : value.toString();
        }
      }
    }
    return null;
  }

  private void setDeprecated(IBaseFeatureNode methodDocs, AbstractJavaEntity javaMethod)
  {
    DocletTag methodDeprecated = javaMethod.getTagByName("deprecated");
    if (methodDeprecated != null)
    {
      methodDocs.setDeprecated(methodDeprecated.getValue());
    }
  }

  private void addParamDocs(IBaseFeatureNode methodDocs, JavaMethod javaMethod)
  {
    Map<String, String> paramDocs = new HashMap<String, String>();

    DocletTag[] paramTags = javaMethod.getTagsByName(PARAM);
    for (DocletTag paramTag : paramTags)
    {
      String value = paramTag.getValue();
      int firstSpace = value.indexOf(' ');
      if (firstSpace != -1)
      {
        paramDocs.put(value.substring(0, firstSpace).trim(), value.substring(firstSpace + 1).trim());
      }

    }

    for (JavaParameter javaParameter : javaMethod.getParameters())
    {
      IParamNode param = GosuShop.getJavaDocFactory().createParam();
      param.setName(javaParameter.getName());
      param.setType(CodeGenUtil.normalizeParameter(javaParameter));
      param.setDescription(paramDocs.get(javaParameter.getName()));
      methodDocs.addChild(param);
    }
  }

  /**
   * Unlike params, a throws tag with no space still yields a node, using the whole trimmed value
   * as the type and an empty description. Nodes follow tag order.
   */
  private void addThrowsDocs(IBaseFeatureNode methodDocs, AbstractJavaEntity javaMethod)
  {
    DocletTag[] throwsTags = javaMethod.getTagsByName(THROWS);
    for (DocletTag throwsTag : throwsTags)
    {
      String value = throwsTag.getValue();
      int firstSpace = value.indexOf(' ');
      String name;
      String description = "";
      if (firstSpace != -1)
      {
        name = value.substring(0, firstSpace).trim();
        description = value.substring(firstSpace + 1).trim();
      }
      else
      {
        name = value.trim();
      }
      IExceptionNode ex = GosuShop.getJavaDocFactory().createException();
      ex.setType(name);
      ex.setDescription(description);
      methodDocs.addChild(ex);
    }
  }

  public String getClassName()
  {
    return _javaClass.getName();
  }

  public String getPackage()
  {
    return _javaClass.getPackage().getName();
  }

  /**
   * Name of the generated TypeInfo class, e.g. Foo becomes FooTypeInfo; writeTypeInfo uses the
   * same suffix for the sources it removes.
   */
  public String getName()
  {
    return _javaClass.getName() + TYPE_INFO_SUFFIX;
  }

  public String getJavadocDescription()
  {
    String comment = _javaClass.getComment();
    if (comment != null)
    {
      // Strips $Author...$, $Revision...$ and $DateTime...$ blocks, each matched only up to the
      // next $. For example, "Adds items. $Revision: 7 $" becomes "Adds items. ".
      comment = comment.replaceAll("\\$(Author|Revision|DateTime)[^\\$]*\\$", "");
    }
    return comment;
  }

  /**
   * Keeps public fields only, in the order getFields returns them.
   */
  private void buildFieldInfo(JavaClass javaClass)
  {
    List<JavaField> _fields = new ArrayList<JavaField>();
    JavaField[] javaFields = javaClass.getFields();
    for (JavaField javaField : javaFields)
    {
      if (javaField.isPublic())
      {
        _fields.add(javaField);
      }
    }
    this._fields = _fields;
  }

  private void buildMethodAndConstructorInfo(JavaClass javaClass)
  {
    List<JavaMethod> _constructors = new ArrayList<JavaMethod>();
    List<JavaMethod> _methods = new ArrayList<JavaMethod>();
    List<JavaMethod> methodList = new ArrayList<JavaMethod>(Arrays.asList(javaClass.getMethods()));

    // Non-public members are skipped first. Constructors are always kept, and only ordinary
    // methods are dropped for missing javadoc when the flag is set.
    for (JavaMethod method : methodList)
    {
      if (!method.isPublic())
      {
        continue;
      }
      if (method.isConstructor())
      {
        _constructors.add(method);
        continue;
      }
      else if (method.getComment() == null && _ignoreMethodWithoutComments)
      {
        continue;
      }
      _methods.add(method);
    }
    this._constructors = _constructors;
    this._methods = _methods;
  }
}
