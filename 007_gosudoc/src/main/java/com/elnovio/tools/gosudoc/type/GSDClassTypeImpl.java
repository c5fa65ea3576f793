/*
 * Wraps a plain Gosu class type as both a javadoc Type and a ClassDoc. Names come from
 * setSimpleNames, and the dimension comes from the wrapper of the type's generic form. initialize
 * also makes sure a class doc for the type exists in the root's package registry. Every ClassDoc
 * query is forwarded to that class doc, fetched again through asClassDoc on each call, so this
 * wrapper keeps no members of its own. Subclasses reuse handleGenericType and setFancyNames.
 */
package com.elnovio.tools.gosudoc.type;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Transformer;
import com.elnovio.tools.gosudoc.doc.GSDProgramElementDocImpl;
import com.elnovio.tools.gosudoc.doc.GSDRootDocImpl;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.javadoc.TypeVariable;

import gw.lang.reflect.IType;
import gw.pl.util.StringUtil;

import java.util.Arrays;

public class GSDClassTypeImpl extends GSDTypeImpl implements com.sun.javadoc.Type, ClassDoc
{
  /**
   * Wrapper of the generic form of the type, or of the type itself; null until initialize runs.
   */
  protected GSDTypeImpl _baseType;
  /**
   * Stays empty unless a subclass fills it; setFancyNames reads it, and an empty array yields
   * names such as Map<>.
   */
  protected TypeVariable[] _typeVariables;

  public GSDClassTypeImpl(IType type, GSDRootDocImpl rootDoc, GSDProgramElementDocImpl owner) {
    super(type, rootDoc, owner);
    _baseType = null;
    _typeVariables = new TypeVariable[0];
  }

  /**
   * Goes through getOrCreateClass each time, so the first call for a type not yet filed adds it to
   * its package.
   */
  public ClassDoc asClassDoc()
  {
    return _rootDoc.getOrCreateClass(_iType);
  }

  /**
   * Plain class types are not parameterized; the parameterized subclass returns itself here.
   */
  public ParameterizedType asParameterizedType()
  {
    return null;
  }

  /**
   * When the type has no generic form, the type itself is looked up. Because getType caches before
   * initialize, that lookup returns this same wrapper, so _dimension keeps its current value.
   */
  protected void handleGenericType(IType type)
  {
    IType baseType = type.getGenericType();
    if (baseType != null) {
      type = baseType;
    }
    _baseType = _rootDoc.getType(type, _owner);
    _dimension = _baseType.dimension();
  }

  /**
   * The order matters: names are set first, then the base type and dimension, then verify runs,
   * and only then is the class doc registered.
   */
  public void initialize()
  {
    setSimpleNames();
    handleGenericType(_iType);
    verify();

    _rootDoc.getOrCreateClass(_iType);
  }

  protected void setFancyNames()
  {
    // E.g. a base typeName Map with type variables K and V gives Map<K,V>; the qualified form uses
    // the qualified names of the base and of each variable.
    _shortName = _baseType.typeName() + "<" + StringUtil.join(",", CollectionUtil.transformList(Arrays.asList(_typeVariables), new Transformer<TypeVariable, String>() {
      public String transform(TypeVariable tv) {
        return tv.typeName();
      }
    })) + ">";
    _qualifiedName = _baseType.qualifiedTypeName() + "<" + StringUtil.join(",", CollectionUtil.transformList(Arrays.asList(_typeVariables), new Transformer<TypeVariable, String>() {
      public String transform(TypeVariable tv) {
        return tv.qualifiedTypeName();
      }
    })) + ">";
  }

  /**
   * From here on, each ClassDoc method asks asClassDoc for the class doc of this type and returns
   * its answer unchanged, so modifiers, members, comments and tags all come from that class doc.
   */
  public boolean isAbstract() { return asClassDoc().isAbstract(); }
  public boolean isSerializable() { return asClassDoc().isSerializable(); }
  public boolean isExternalizable() { return asClassDoc().isExternalizable(); }
  public MethodDoc[] serializationMethods() { return asClassDoc().serializationMethods(); }
  public FieldDoc[] serializableFields() { return asClassDoc().serializableFields(); }
  public boolean definesSerializableFields() { return asClassDoc().definesSerializableFields(); }
  public ClassDoc superclass() { return asClassDoc().superclass(); }
  public com.sun.javadoc.Type superclassType() { return asClassDoc().superclassType(); }
  public boolean subclassOf(ClassDoc cd) { return asClassDoc().subclassOf(cd); }
  public ClassDoc[] interfaces() { return asClassDoc().interfaces(); }
  public TypeVariable[] typeParameters() { return asClassDoc().typeParameters(); }
  public ParamTag[] typeParamTags() { return asClassDoc().typeParamTags(); }
  public FieldDoc[] fields() { return asClassDoc().fields(); }
  public FieldDoc[] fields(boolean filter) { return asClassDoc().fields(filter); }
  public FieldDoc[] enumConstants() { return asClassDoc().enumConstants(); }
  public MethodDoc[] methods() { return asClassDoc().methods(); }
  public MethodDoc[] methods(boolean filter) { return asClassDoc().methods(filter); }
  public ConstructorDoc[] constructors() { return asClassDoc().constructors(); }
  public ConstructorDoc[] constructors(boolean filter) { return asClassDoc().constructors(filter); }
  public ClassDoc[] innerClasses() { return asClassDoc().innerClasses(); }
  public ClassDoc[] innerClasses(boolean filter) { return asClassDoc().innerClasses(filter); }
  public ClassDoc findClass(String className) { return asClassDoc().findClass(className); }
  public ClassDoc[] importedClasses() { return asClassDoc().importedClasses(); }
  public PackageDoc[] importedPackages() { return asClassDoc().importedPackages(); }
  public ClassDoc containingClass() { return asClassDoc().containingClass(); }
  public PackageDoc containingPackage() { return asClassDoc().containingPackage(); }
  /**
   * Qualified name and name come from the class doc, not from the type names set in initialize.
   */
  public String qualifiedName() { return asClassDoc().qualifiedName(); }
  public int modifierSpecifier() { return asClassDoc().modifierSpecifier(); }
  public String modifiers() { return asClassDoc().modifiers(); }
  public AnnotationDesc[] annotations() { return asClassDoc().annotations(); }
  public boolean isPublic() { return asClassDoc().isPublic(); }
  public boolean isProtected() { return asClassDoc().isProtected(); }
  public boolean isPrivate() { return asClassDoc().isPrivate(); }
  public boolean isPackagePrivate() { return asClassDoc().isPackagePrivate(); }
  public boolean isStatic() { return asClassDoc().isStatic(); }
  public boolean isFinal() { return asClassDoc().isFinal(); }
  public String commentText() { return asClassDoc().commentText(); }
  public Tag[] tags() { return asClassDoc().tags(); }
  public Tag[] tags(String tagname) { return asClassDoc().tags(tagname); }
  public SeeTag[] seeTags() { return asClassDoc().seeTags(); }
  public Tag[] inlineTags() { return asClassDoc().inlineTags(); }
  public Tag[] firstSentenceTags() { return asClassDoc().firstSentenceTags(); }
  public String getRawCommentText() { return asClassDoc().getRawCommentText(); }
  public void setRawCommentText(String rawDocumentation) { asClassDoc().setRawCommentText(rawDocumentation); }
  public String name() { return asClassDoc().name(); }
  /**
   * Comparison is also delegated, so ordering follows the class doc.
   */
  public int compareTo(Object obj) { return asClassDoc().compareTo(obj); }
  public boolean isField() { return asClassDoc().isField(); }
  public boolean isEnumConstant() { return asClassDoc().isEnumConstant(); }
  public boolean isConstructor() { return asClassDoc().isConstructor(); }
  public boolean isMethod() { return asClassDoc().isMethod(); }
  public boolean isAnnotationTypeElement() { return asClassDoc().isAnnotationTypeElement(); }
  public boolean isInterface() { return asClassDoc().isInterface(); }
  public boolean isException() { return asClassDoc().isException(); }
  public boolean isError() { return asClassDoc().isError(); }
  public boolean isEnum() { return asClassDoc().isEnum(); }
  public boolean isAnnotationType() { return asClassDoc().isAnnotationType(); }
  public boolean isOrdinaryClass() { return asClassDoc().isOrdinaryClass(); }
  public boolean isClass() { return asClassDoc().isClass(); }
  public boolean isIncluded() { return asClassDoc().isIncluded(); }
  public SourcePosition position() { return asClassDoc().position(); }
}
