/*
 * Models a step element that names a step class and its constructor arguments, and builds the
 * AbstractStep it describes. getStep first turns each arg child into a Class, a Gosu IType and a
 * value through ArgumentNode. An internal step is then created from a compiled class by Java
 * reflection. A gosu step is first compiled from a source file in the localized module's gsrc
 * directory and then created through Gosu type info. Any other type value makes getStep return
 * null.
 */
package com.elnovio.tools.locale.module.node;

import com.google.common.base.Preconditions;
import com.elnovio.tools.locale.module.ModuleInstallerContext;
import com.elnovio.tools.locale.module.step.AbstractStep;
import com.elnovio.tools.locale.module.util.ModuleInstallerUtil;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.ClassType;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassTypeInfo;
import gw.lang.reflect.gs.StringSourceFileHandle;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class StepNode extends PLXMLNode {

  public static final String MODULE_INSTALL_NAMESPACE = "http://elnovio.com/module/installation";
  public static final QName ELEMENT_NAME = new QName(MODULE_INSTALL_NAMESPACE, "step");

  private static final XMLAttributeDeclaration<String> CLASS;
  private static final XMLAttributeDeclaration<String> TYPE;
  private static final XMLChildListDeclaration<ArgumentNode> ARGUMENTS;

  private static final String GOSU_SRC = "gsrc";
  /**
   * Resolved once, when the class initializes. Internal step classes are checked against it before
   * they are constructed.
   */
  private static final IType ABSTRACT_BASE_TYPE = TypeSystem.getByFullName("com.elnovio.tools.locale.module.step.AbstractStep");

  static {
    final XMLNodeMetadataBuilder xb = new XMLNodeMetadataBuilder();

    CLASS = xb.attribute("class", String.class).required().build();
    TYPE = xb.attribute("type", String.class).withDefault("internal").build();
    ARGUMENTS = xb.childList(ArgumentNode.ELEMENT_NAME.getLocalPart(), ArgumentNode.class).build();
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getClassName() {
    return getAttributeValue(CLASS);
  }

  public String getType() {
    // Falls back to internal when the attribute value is null, matching the declared default.
    return (getAttributeValue(TYPE) == null) ? "internal" : getAttributeValue(TYPE);
  }

  public List<ArgumentNode> getArguments() {
    return getChildList(ARGUMENTS);
  }

  public AbstractStep getStep() throws Exception {

    AbstractStep step = null;

    // Get class params
    final String fqName = getClassName();
    final List<ArgumentNode> args = getArguments();

    // Prepare to construct the step
    final List<Class> classParams = new ArrayList<Class>();
    final List<Object> parameters = new ArrayList<Object>();
    final List<IType> typeParams = new ArrayList<IType>();

    // Each argument adds one entry at the same index in all three lists, so the constructor
    // signature lines up with the argument values in document order.
    for (final ArgumentNode arg : args) {
      final String type = arg.getType();
      final Class argClazz = Class.forName(type);
      classParams.add(Class.forName(type));
      parameters.add(arg.getValues());
      typeParams.add(TypeSystem.get(argClazz));
    }

    // If internal just do a simple lookup to see if it compiles into a class in the existing code base.
    if (getType().equals("internal")) {
      final IType stepType = TypeSystem.getByFullName(fqName);
      // The class must be assignable to AbstractStep; otherwise a ReflectiveOperationException
      // names it.
      if (!verifyType(stepType)) {
        throw new ReflectiveOperationException(fqName + " is not a sub-class of AbstractStep");
      }

      final Class clazz = Class.forName(fqName);
      Constructor ctor = null;
      Object obj = null;

      final Class[] clazzArray = new Class[classParams.size()];
      final Object[] params = new Object[parameters.size()];

      parameters.toArray(params);
      classParams.toArray(clazzArray);

      // Do we have params?
      if (classParams.size() > 0) {
        // getConstructor needs an exact public signature. For example, args typed java.lang.String
        // and java.lang.Integer look up a constructor taking (String, Integer), not one taking
        // their supertypes.
        ctor = clazz.getConstructor(clazzArray);
      } else {
        ctor = clazz.getConstructor();
      }

      // With no arguments, params is an empty array, which the no-arg constructor accepts.
      obj = ctor.newInstance(params);
      step = (AbstractStep) obj;
      // Else if gosu.
    } else if (getType().equals("gosu")) {
      // Load the class dynamically.
      final String relPath = GOSU_SRC + "/" + fqName.replace(".", "/") + ".gs";
      // For example, class pkg.sub.MyStep maps to gsrc/pkg/sub/MyStep.gs under the localized
      // module directory, which ModuleInstallerContext must already provide.
      final IDirectory localizedModule = ModuleInstallerContext.getLocalizedModule().getModuleIDirectory();
      final IFile gosuSrc = localizedModule.file(relPath);

      // Ensure gosu file exists.
      Preconditions.checkArgument(gosuSrc.exists());

      String source = null;
      // A missing file has already failed with IllegalArgumentException. The stream is read as
      // UTF-8 and closed by try-with-resources.
      try (InputStream in = gosuSrc.openInputStream()) {
        source = ModuleInstallerUtil.getStringFromInputStream(in, "UTF-8");
      }

      final StringSourceFileHandle handle = new StringSourceFileHandle(fqName, source, gosuSrc, false, ClassType.Class);
      // Every call to getStep for a gosu step compiles a new class from the source through the
      // default Gosu class loader.
      final IGosuClass clazz = GosuClassTypeLoader.getDefaultClassLoader().makeNewClass(handle);
      final IGosuClassTypeInfo typeInfo = clazz.getTypeInfo();
      IConstructorInfo ctor = null;
      Object obj = null;

      // Do we have params?
      if (typeParams.size() > 0) {
        final IType[] typeArray = new IType[typeParams.size()];
        typeParams.toArray(typeArray);
        // The Gosu constructor is matched by the argument ITypes in the same order that internal
        // steps use for their Java classes.
        ctor = typeInfo.getConstructor(typeArray);
      } else {
        ctor = typeInfo.getConstructor(new IType[0]);
      }
      // parameters.toArray() supplies the values in the same order as typeArray.
      obj = ctor.getConstructor().newInstance(parameters.toArray());
      step = (AbstractStep) obj;
    }

    // Stays null when the type is neither internal nor gosu.
    return step;
  }

  private boolean verifyType(IType stepType) {
    return ABSTRACT_BASE_TYPE.isAssignableFrom(stepType);
  }
}
