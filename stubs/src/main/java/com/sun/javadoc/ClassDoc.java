// Stand-in for the classic doclet API (gone from Java 17, served by no registry), kept to the members
// the GosuDoc classes and the HtmlDoclet stand-in call.
package com.sun.javadoc;

public interface ClassDoc extends ProgramElementDoc, Type {
  boolean isAbstract();

  boolean isSerializable();

  boolean isExternalizable();

  MethodDoc[] serializationMethods();

  FieldDoc[] serializableFields();

  boolean definesSerializableFields();

  ClassDoc superclass();

  Type superclassType();

  boolean subclassOf(ClassDoc cd);

  ClassDoc[] interfaces();

  TypeVariable[] typeParameters();

  ParamTag[] typeParamTags();

  FieldDoc[] fields();

  FieldDoc[] fields(boolean filter);

  FieldDoc[] enumConstants();

  MethodDoc[] methods();

  MethodDoc[] methods(boolean filter);

  ConstructorDoc[] constructors();

  ConstructorDoc[] constructors(boolean filter);

  ClassDoc[] innerClasses();

  ClassDoc[] innerClasses(boolean filter);

  ClassDoc findClass(String className);

  ClassDoc[] importedClasses();

  PackageDoc[] importedPackages();
}
