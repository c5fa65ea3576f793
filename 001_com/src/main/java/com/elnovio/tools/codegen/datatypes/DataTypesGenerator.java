/*
 * Generates a per-product Java source file of data type definitions from the module's ".dti"
 * files. buildDefs parses each file into a DataTypeDef through the builder classes in this
 * package. renderClass passes those defs to the Gosu template gw.datatype.codegen.DataTypes, which
 * writes into a FileBuffer. generate then checks the buffer in as the product's DataTypes source
 * file via the given VCSHelper. The static generate entry initializes Gosu first when needed,
 * since the template is looked up in the Gosu type system.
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
import com.elnovio.tools.entitygen.GitVCSHelper;
import com.elnovio.tools.entitygen.VCSHelper;
import com.elnovio.util.BuildProperties;

import gw.api.system.server.Runlevel;
import gw.datatype.codegen.DataTypeDef;
import gw.lang.init.GosuInitialization;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class DataTypesGenerator extends AbstractCodegenTool {

  public static void main(String[] args) throws Throwable {
    new DataTypesGenerator().execute(args);
  }

  public static void generate(VCSHelper classGen, String module) throws IOException {
    initGosu();
    new DataTypesGenerator(module).generate(classGen);
  }

  public DataTypesGenerator() {
  }

  /**
   * Used by the static generate entry, where the module name stands in for the product.
   */
  private DataTypesGenerator(String module) {
    _product = module;
  }

  @Override
  public void runTool() throws Exception {
    generate(new GitVCSHelper());
  }

  public void generate(VCSHelper classGen) throws IOException {
    Iterable<? extends DataTypeDef> defs = buildDefs();
    FileBuffer fileBuffer = new FileBuffer();
    renderClass(fileBuffer, defs);
    classGen.checkInSourceFile(getSourceFile(), fileBuffer, true);
  }

  private void renderClass(FileBuffer fileBuffer, Iterable<? extends DataTypeDef> defs) throws IOException {
    IType templateType = TypeSystem.getByFullName("gw.datatype.codegen.DataTypes");
    IMethodInfo render = templateType.getTypeInfo().getMethod("render",
            TypeSystem.get(Writer.class),
            JavaTypes.STRING(),
            JavaTypes.ITERABLE().getParameterizedType(TypeSystem.get(DataTypeDef.class)));
    // The render method is called with a null receiver, as a static call, with the writer, product
    // name and defs.
    render.getCallHandler().handleCall(null, fileBuffer.getWriter(), _product, defs);
  }

  private Iterable<? extends DataTypeDef> buildDefs() {
    ArrayList<DataTypeDef> result = new ArrayList<DataTypeDef>();
    File dir = CommonsConfigResourceKeys.DATATYPES_DIR.getDir().getDirForModule(_product);
    File[] dataTypeFiles = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return FileUtil.isFile(pathname) && pathname.getName().endsWith(".dti");
      }
    });
    // listFiles returns null when the directory is missing, so the result is then empty and the
    // class is still rendered with no data types.
    if (dataTypeFiles != null) {
      for (File file : dataTypeFiles) {
        result.add(buildDef(getDataTypeName(file), DataTypeDefNode.parse(file)));
      }
    }
    return result;
  }

  private String getDataTypeName(File file) {
    String fileName = file.getName();
    // For example "Money.dti" yields the data type name "Money".
    return fileName.substring(0, fileName.length() - ".dti".length());
  }

  /**
   * Always emits a method taking every parameter, and adds a second one with only the required
   * parameters when at least one is optional. For example, three parameters with one required give
   * methods of three and one parameters.
   */
  private DataTypeDef buildDef(String name, DataTypeDefNode def) {
    DataTypeDefBuilder builder = new DataTypeDefBuilder().withName(name);
    List<ParameterDefNode> parameterDefs = def.getParameterDefs();
    builder.withMethod(buildMethod(name, parameterDefs));
    List<ParameterDefNode> requiredParameterDefs = ImmutableList.copyOf(Iterables.filter(parameterDefs, new Predicate<ParameterDefNode>() {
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
   * Required boxed types are unboxed, so a required Integer becomes int while an optional one
   * stays Integer and can hold null. Non-Java types fall back to Object.
   */
  private Class<?> getParameterClass(ParameterDefNode parameterDef) {
    Class<?> parameterClass;
    IType parameterType = parameterDef.getType();
    if (parameterType instanceof IJavaType) {
      parameterClass = ((IJavaType) parameterType).getIntrinsicClass();
      if (parameterDef.isRequired() && Primitives.isBoxType(parameterClass)) {
        parameterClass = Primitives.primitiveTypeFromBoxType(parameterClass);
      }
    } else {
      parameterClass = Object.class;
    }
    return parameterClass;
  }

  /**
   * The file name is the product name upper-cased plus "DataTypes.java".
   */
  private File getSourceFile() {
    // E.g. product "cc" gives <root>/<src
    // dir>/com/elnovio/cc/metadata/datatype/CCDataTypes.java.
    return new File(BuildProperties.getRootDir().getAbsolutePath()
            + File.separator
            + FileUtil.getRelativeSrcDir(_product, null)
            + File.separator
            + "com"
            + File.separator
            + "elnovio"
            + File.separator
            + _product
            + File.separator
            + "metadata"
            + File.separator
            + "datatype"
            + File.separator
            + _product.toUpperCase() + "DataTypes.java");
  }

  private static void initGosu() {
    if (GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()) {
      return;
    }
    try {
      GosuUtil.initializeGosu();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected Runlevel getRequiredRunlevel() {
    return Runlevel.NONE;
  }

  @Override
  protected String getShortName() {
    return "Data Types Generator";
  }

}
