package com.elnovio.tools.gosudoc.doc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;

import gw.lang.reflect.IAttributedFeatureInfo;
import gw.lang.reflect.IType;

import java.lang.reflect.Modifier;

/**
 * A class or member doc. A member's modifiers come from its feature info; one without (a class, a
 * constructor) is public.
 */
public abstract class GSDProgramElementDocImpl extends GSDDocImpl implements ProgramElementDoc {
  protected GSDClassDocImpl _clazz;
  /**
   * The type the element is documented in.
   */
  protected IType _ownersType;
  protected IAttributedFeatureInfo _featureInfo;

  public GSDProgramElementDocImpl(String name, GSDRootDocImpl rootDoc, IType ownersType) {
    super(name, rootDoc);
    _ownersType = ownersType;
  }

  protected abstract void initialize();

  /**
   * The elements of a type the class manager excludes are not documented.
   */
  public boolean shouldBeIncluded() {
    return !_rootDoc.getClassManager().shouldExcludeType(_ownersType.getName());
  }

  public ClassDoc containingClass() {
    return _clazz;
  }

  public PackageDoc containingPackage() {
    return _clazz.containingPackage();
  }

  public String qualifiedName() {
    return _clazz == this ? _clazz.qualifiedTypeName() : _clazz.qualifiedName() + "." + name();
  }

  public int modifierSpecifier() {
    return (isPublic() ? Modifier.PUBLIC : 0) | (isProtected() ? Modifier.PROTECTED : 0)
        | (isPrivate() ? Modifier.PRIVATE : 0) | (isStatic() ? Modifier.STATIC : 0) | (isFinal() ? Modifier.FINAL : 0);
  }

  public String modifiers() {
    return Modifier.toString(modifierSpecifier());
  }

  public AnnotationDesc[] annotations() {
    return new AnnotationDesc[0];
  }

  public boolean isPublic() {
    return _featureInfo == null || _featureInfo.isPublic();
  }

  public boolean isProtected() {
    return _featureInfo != null && _featureInfo.isProtected();
  }

  public boolean isPrivate() {
    return _featureInfo != null && _featureInfo.isPrivate();
  }

  public boolean isPackagePrivate() {
    return !isPublic() && !isProtected() && !isPrivate();
  }

  public boolean isStatic() {
    return _featureInfo != null && _featureInfo.isStatic();
  }

  public boolean isFinal() {
    return _featureInfo != null && _featureInfo.isFinal();
  }

  /**
   * A member is documented in the type that declares it, and only when it is public or protected.
   */
  protected boolean isDeclaredVisibleMember() {
    return _featureInfo.getOwnersType() == _ownersType && (_featureInfo.isPublic() || _featureInfo.isProtected());
  }
}
