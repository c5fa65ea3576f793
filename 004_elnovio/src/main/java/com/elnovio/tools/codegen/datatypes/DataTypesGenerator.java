/*
 * Generates one Java source file of data type helpers for a product module from its ".dti"
 * definition files. buildDefs parses each file into a DataTypeDef, with one method taking every
 * parameter and, when some parameters are optional, a second method taking only the required ones.
 * renderClass passes these defs to the Gosu template type gw.datatype.codegen.DataTypes, which
 * writes into a FileBuffer. generate then hands that buffer to a ClassGenerator for the path that
 * getSourceFile builds. Gosu must be initialised before the template lookup, which the static
 * generate entry point does through initGosu.
 */
package com.elnovio.tools.codegen.datatypes;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.datatype2.def.DataTypeDefNode;
import com.elnovio.commons.metadata.datatype2.def.ParameterDefNode;
import com.elnovio.commons.util.FileBuffer;
import com.elnovio.commons.util.Primitives;
import com.elnovio.testharness.mock.GosuUtil;
import com.elnovio.tools.codegen.AbstractCodegenTool;
import com.elnovio.tools.entitygen.ClassGenerator;
import com.elnovio.tools.entitygen.ClassGeneratorImpl;
import com.elnovio.util.FileUtil;

import gw.api.system.server.Runlevel;
import gw.config.Registry;
import gw.datatype.codegen.DataTypeDef;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DataTypesGenerator extends AbstractCodegenTool {

  private String _devHome;

  public static void main(String[] args) throws Throwable {
    new DataTypesGenerator().execute(args);
  }

  /**
   * Static entry point for callers outside the tool framework: Gosu is set up first because
   * renderClass resolves its template through the Gosu TypeSystem.
   */
  public static void generate(ClassGenerator classGen, String devHome, String module) throws IOException {
    initGosu();
    new DataTypesGenerator(devHome, module).generate(classGen);
  }

  private DataTypesGenerator() {
  }

  private DataTypesGenerator(String devHome, String module) {
    _product = module;
    _devHome = devHome;
  }

  @Override
  public void runTool() throws Exception {
    // Sets the inherited fields' counterpart _devHome from the tool's dev root, so getSourceFile
    // works on this path as well as on the static one.
    _devHome = getDevRoot().getPath();
    generate(new ClassGeneratorImpl(_devHome, _p4Command));
  }

  public void generate(ClassGenerator classGen) throws IOException {
    // Defs are built first and rendered second, so every .dti file is parsed before anything is
    // written to the buffer.
    Iterable<? extends DataTypeDef> defs = buildDefs();

    FileBuffer fileBuffer = new FileBuffer();
    renderClass(fileBuffer, defs);

    classGen.checkInSourceFile(getSourceFile(), fileBuffer, true);
  }

  private void renderClass(FileBuffer fileBuffer, Iterable<? extends DataTypeDef> defs) throws IOException {
    // Looks the template method up by its exact signature, render(Writer, String,
    // Iterable<DataTypeDef>); the arguments passed below must match that order.
    IType templateType = TypeSystem.getByFullName("gw.datatype.codegen.DataTypes");
    IMethodInfo render = templateType.getTypeInfo().getMethod("render", new IType[]{
        TypeSystem.get(Writer.class),
        IJavaType.STRING,
        IJavaType.ITERABLE.getParameterizedType(new IType[]{TypeSystem.get(DataTypeDef.class)})
    });

    // Passes null as the receiver and the product name as the String argument; the template writes
    // into the buffer's writer.
    render.getCallHandler().handleCall(null, new Object[]{fileBuffer.getWriter(), _product, defs});
  }

  private Iterable<? extends DataTypeDef> buildDefs() {
    ArrayList<DataTypeDef> result = new ArrayList<DataTypeDef>();

    // Only regular files ending in ".dti" in the module's data types directory are taken;
    // listFiles gives no guaranteed order, so defs follow file system order.
    File dir = CommonsConfigResourceKeys.DATATYPES_DIR.getDir().getDirForModule(_product);
    File[] dataTypeFiles = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname) && pathname.getName().endsWith(".dti");
      }
    });

    // listFiles returns null when the directory is missing or cannot be read, which here yields an
    // empty list rather than an error.
    if (dataTypeFiles != null) {
      for (File file : dataTypeFiles) {
        result.add(buildDef(getDataTypeName(file), DataTypeDefNode.parse(file)));
      }
    }

    return result;
  }

  private String getDataTypeName(File file) {
    String fileName = file.getName();
    // Strips the ".dti" suffix, so "Money.dti" gives "Money"; the filter in buildDefs ensures the
    // suffix is present.
    return fileName.substring(0, fileName.length() - ".dti".length());
  }

  /**
   * Both methods share the data type's name. For parameters a (required) and b (optional) this
   * adds (a, b) and then (a); if all are required only one method is added.
   */
  private DataTypeDef buildDef(String name, DataTypeDefNode def) {

    DataTypeDefBuilder builder = new DataTypeDefBuilder()
        .withName(name);

    final List<ParameterDefNode> parameterDefs = def.getParameterDefs();
    builder.withMethod(buildMethod(name, parameterDefs));

    // Keeps the original parameter order while dropping optional ones; with no required parameters
    // at all the second method has no parameters.
    final List<ParameterDefNode> requiredParameterDefs = ImmutableList.<ParameterDefNode>copyOf(Iterables.filter(parameterDefs, new Predicate<ParameterDefNode>() {
      @Override
      public boolean apply(ParameterDefNode input) {
        return input.isRequired();
      }
    }));

    if (requiredParameterDefs.size() != parameterDefs.size()) {
      builder.withMethod(buildMethod(name, requiredParameterDefs));
    }

    return builder.create();
  }

  private MethodDefBuilder buildMethod(String name, List<ParameterDefNode> parameterDefs) {
    MethodDefBuilder builder = new MethodDefBuilder().withName(name);
    
    for (ParameterDefNode parameterDef : parameterDefs) {
      builder.withParameter(new ParameterDefBuilder()
          .withName(parameterDef.getName())
          .withParameterType(getParameterClass(parameterDef)));
    }

    return builder;    
  }

  /**
   * Java types map to their class and non-Java Gosu types fall back to Object.
   */
  private Class<?> getParameterClass(ParameterDefNode parameterDef) {
    IType parameterType = parameterDef.getType();
    
    Class<?> parameterClass;
    if (parameterType instanceof IJavaType) {
      parameterClass = ((IJavaType) parameterType).getIntrinsicClass();
      // A required Integer parameter becomes int, while an optional one stays Integer so it can
      // still be null.
      if (parameterDef.isRequired() && Primitives.isBoxType(parameterClass)) {
        parameterClass = Primitives.primitiveTypeFromBoxType(parameterClass);
      }
    } else {
      parameterClass = Object.class;
    }
    
    return parameterClass;
  }

  private File getSourceFile() {
    // For example, product "cc" gives <devHome>/<src
    // dir>/com/elnovio/cc/metadata/datatype/CCDataTypes.java.
    return new File(_devHome + File.separator + FileUtil.getRelativeSrcDir(_product, null) + File.separator + "com" +
        File.separator + "elnovio" + File.separator + _product + File.separator + "metadata" + File.separator +
        "datatype" + File.separator + _product.toUpperCase() + "DataTypes.java");
  }


  /**
   * Order matters: Gosu starts first, then the registry location is set from the registry XML, and
   * only then are class loaders installed for the Gosu class and test directories. A bad URL is an
   * IOException and is rethrown unchecked.
   */
  private static void initGosu() {
    try {
      GosuUtil.initializeGosu();
      File file = CommonsConfigResourceKeys.REGISTRY_GOSU_XML.getFile();
      Registry.setLocation(file.toURI().toURL());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    List<File> allFiles = new ArrayList<File>(CommonsConfigResourceKeys.GOSU_CLASSES_DIR.getDir().resolveFilesThatExist());
    TypeSystem.installGosuLoaders(allFiles, CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolveFilesThatExist());
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.SHUTDOWN;
  }

  @Override
  protected String getShortName() {
    return "Data Types Generator";
  }
}
