/*
 * Generates the Java source of a "VersionList" wrapper class for an effective-dated bean,
 * streaming text straight to the supplied Writer. generate() writes the package and imports, the
 * class header, the method bodies and the closing brace in that order; each step appends to the
 * same stream, so reordering the calls yields uncompilable output. Every emitted method casts the
 * result of a superclass call to a narrower bean type. For a bean named Employee the output is a
 * public class EmployeeVersionList in the bean's package plus ".gen".
 */
package com.elnovio.tools.entitygen;

import com.elnovio.util.Assert;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

class VersionListGenerator {
  private Writer _writer;
  private EntityGenClassData _classData;

  VersionListGenerator(Writer writer, EntityGenClassData classData) {
    _writer = writer;
    _classData = classData;

    // The message is non-null only when the bean is neither EffDated nor EffDatedBranch; otherwise
    // null is passed.
    Assert.check(!_classData.isEffDated() && !_classData.isEffDatedBranch() ? "Can only generate VersionLists for EffDated or EffDatedBranch beans" : null);
  }

  void generate() throws IOException {
    writePackageAndImports();
    writeClassDecl();
    writeMethodDefs();
    writeClassClosure();
  }

  /**
   * Branch beans get only the constructor and the array accessors; every effective-dated array
   * field adds one pair of methods, in list order.
   */
  private void writeMethodDefs() throws IOException {
    writeConstructor();
    if (!_classData.isEffDatedBranch()) {
      writeGetAllVersionsMethodDef();
      writeGetVersionAsOfMethodDef();
    }
    List<EntityGenArrayField> arrays = _classData.getEffDatedArrays();
    Iterator<EntityGenArrayField> entityGenArrayFieldIterator = arrays.iterator();
    while (entityGenArrayFieldIterator.hasNext()) {
      EntityGenArrayField entityGenArrayField = entityGenArrayFieldIterator.next();
      writeGetAllArrayMethodDef(entityGenArrayField);
      writeGetArrayAsOfMethodDef(entityGenArrayField);
    }
  }

  /**
   * Emits a getAllVersions() override returning List<? extends Bean>, cast from the superclass
   * result.
   */
  private void writeGetVersionAsOfMethodDef() throws IOException {
    String returnType = "List<? extends " + _classData.getRelativeName() + ">";
    _writer.write("\n\tpublic ");
    _writer.write(returnType);
    _writer.write(" getAllVersions(){\n");
    _writer.write("\t\treturn (");
    _writer.write(returnType);
    _writer.write(" )super.getAllVersions();\n\t}");
  }

  /**
   * Emits getVersionAsOf(Date) returning the bean type itself, cast from the superclass result.
   */
  private void writeGetAllVersionsMethodDef() throws IOException {
    _writer.write("\n\tpublic ");
    _writer.write(_classData.getRelativeName());
    _writer.write(" getVersionAsOf(Date sliceDate){\n");
    _writer.write("\t\treturn (");
    _writer.write(_classData.getRelativeName());
    _writer.write(" )super.getVersionAsOf(sliceDate);\n\t}");
  }

  private void writeConstructor() throws IOException {
    _writer.write("\n\t");
    _writer.write("public ");
    _writer.write(getGeneratedClassName()); //write constructor class name
    // Writes the constructor parameter as the bean type and passes it straight to super, e.g.
    // "public EmployeeVersionList(Employee arg) { super(arg); }".
    _writer.write("(" + _classData.getRelativeName() + " arg) {\n\tsuper(arg);\n}");  //write constructor param - base class type
  }

  /**
   * For an array of type Address named addresses this emits "public Collection<? extends
   * AddressVersionList> getAllAddresses()", returning
   * super.getArray(Employee.ADDRESSES_PROP.get()) cast to that type.
   */
  private void writeGetAllArrayMethodDef(EntityGenArrayField entityGenArrayField) throws IOException {
    String returnType = "Collection<? extends " + entityGenArrayField.getType().getName() + "VersionList>";
    _writer.write("\n\tpublic ");
    _writer.write(returnType);
    _writer.write(" getAll");
    _writer.write(entityGenArrayField.getNameWithFirstLetterCapped());
    _writer.write("(){\n");
    _writer.write("\t\treturn (");
    _writer.write(returnType);
    _writer.write(" )super.getArray(");
    writeStubIArrayPropRefererence(entityGenArrayField);
    _writer.write(");\n");
    _writer.write("}");
  }

  /**
   * Same field yields "getAddressesAsOf(Date sliceDate)", returning a List<? extends Address> from
   * super.getArrayAsOf with the property reference and date.
   */
  private void writeGetArrayAsOfMethodDef(EntityGenArrayField entityGenArrayField) throws IOException {
    String returnType = "List<? extends " + entityGenArrayField.getType().getName() + ">";
    _writer.write("\n\tpublic ");
    _writer.write(returnType);
    _writer.write(" get");
    _writer.write(entityGenArrayField.getNameWithFirstLetterCapped());
    _writer.write("AsOf(Date sliceDate){\n");
    _writer.write("\t\treturn (");
    _writer.write(returnType);
    _writer.write(" )super.getArrayAsOf(");
    writeStubIArrayPropRefererence(entityGenArrayField);
    _writer.write(", sliceDate);\n");
    _writer.write("}");
  }

  /**
   * Builds the constant from the property name upper-cased plus "_PROP", qualified by the bean's
   * relative name, so the bean must declare such a constant for the generated code to compile.
   */
  private void writeStubIArrayPropRefererence(EntityGenArrayField entityGenArrayField) throws IOException {
    _writer.write(_classData.getRelativeName());
    _writer.write(".");
    _writer.write(entityGenArrayField.getPropertyName().toUpperCase());
    _writer.write("_PROP.get()");
  }

  private void writeClassClosure() throws IOException {
    _writer.write("\n}\n");
  }

  private void writeClassDecl() throws IOException {
    _writer.write("\n\n");
    _writer.write("public class " + getGeneratedClassName());
    _writer.write(" extends ");
    // With no superclass the class extends EffDatedVersionListImpl; otherwise it extends the
    // superclass's relative name plus "VersionList", mirroring the bean hierarchy.
    _writer.write(_classData.getSuperClassName() == null ? "EffDatedVersionListImpl{\n" : ClassName.getRelativeName(_classData.getSuperClassName()) + "VersionList{\n");
  }

  /**
   * The emitted methods refer to List, Collection and Date, so the generated file compiles only if
   * these names resolve through the listed imports or the package.
   */
  private void writePackageAndImports() throws IOException {
    _writer.write("package ");
    _writer.write(_classData.getPackage() + ".gen;\n\n");
    final String[] vlImports = _classData.getVersionListImports();
    for (int i = 0; i < vlImports.length; i++) {
      String vlImport = vlImports[i];
      _writer.write("import " + vlImport + ";\n");
    }
  }

  /**
   * Shared by the class header and the constructor so both use the same name.
   */
  private String getGeneratedClassName() {
    return _classData.getRelativeName() + "VersionList";
  }
}
