/*
 * Acts as the javadoc RootDoc for documentation built from Gosu types, holding the packages, the
 * class manager and the output directory that a doclet reads. Callers turn IType values into
 * javadoc Type objects through getType, which caches one wrapper per IType and initializes it.
 * They turn them into class docs through getOrCreateClass, which files each class under its
 * package. Packages are created on demand by packageNamed and stored by name; only those reporting
 * isIncluded appear in specifiedPackages and classes. Type names starting with displaykey_ are
 * mapped into a displaykey package, with underscores read as dots.
 */
package com.elnovio.tools.gosudoc.doc;

import com.elnovio.tools.gosudoc.type.GSDArrayTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDClassTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDFunctionalTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDParameterizedTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDPrimitiveTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDTypeImpl;
import com.elnovio.tools.gosudoc.type.GSDTypeVariableImpl;
import com.elnovio.tools.gosudoc.type.GSDVoidTypeImpl;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SourcePosition;

import gw.lang.reflect.IFunctionType;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;

public class GSDRootDocImpl extends GSDDocImpl implements RootDoc
{
  private GSDClassManager _classManager;
  private GSDTypeImpl _voidType;
  /**
   * Identity map: two IType objects that are equal but not the same instance get separate
   * wrappers.
   */
  private Map<IType, GSDTypeImpl> _typesByType;
  private Map<String, GSDPackageDocImpl> _packagesByName;
  /**
   * Must be set through setOutputDirectory before options() is called, because options
   * dereferences it.
   */
  private TDirectory _outputDirectory;

  public GSDRootDocImpl() {
    super("Root", null);
    
    _classManager = new GSDClassManager();
    _voidType = new GSDVoidTypeImpl(this);
    _typesByType = new IdentityHashMap<IType, GSDTypeImpl>();
    _packagesByName = new HashMap<String, GSDPackageDocImpl>();
  }

  /**
   * Builds one -link pair per external javadoc, in the class manager's order, followed by a single
   * -d pair with the canonical output path; e.g. two external javadocs give three rows.
   */
  public String[][] options() {
    List<String[]> l = new ArrayList<String[]>();
    GSDClassManager.GSDExternalJavadoc[] externalJavadocs = _classManager.getExternalJavadocs();
    for (GSDClassManager.GSDExternalJavadoc externalJavadoc : externalJavadocs) {
      l.add(new String[] {"-link", externalJavadoc.getUrl()});
    }
    l.add(new String[] {"-d", _outputDirectory.toCanonicalPath()});
    return l.toArray(new String[l.size()][]);
  }

  public PackageDoc[] specifiedPackages() {
    return getAllPackages();
  }

  public ClassDoc[] specifiedClasses() {
    return classes();
  }

  /**
   * Collects allClasses of each included package, so classes in packages that are not included are
   * left out.
   */
  public ClassDoc[] classes() {
    List<ClassDoc> classDocs = new ArrayList<ClassDoc>();
    PackageDoc[] pakkages = specifiedPackages();
    for (PackageDoc pakkage : pakkages) {
      classDocs.addAll(Arrays.asList(pakkage.allClasses()));
    }
    return classDocs.toArray(new ClassDoc[classDocs.size()]);
  }

  /**
   * Never returns null: an unknown name creates and registers an empty package, so lookups through
   * classNamed also add entries.
   */
  public PackageDoc packageNamed(String name) {
    GSDPackageDocImpl result = _packagesByName.get(name);
    if (result == null) {
      result = new GSDPackageDocImpl(name, this);
      _packagesByName.put(name, result);
    }
    return result;
  }

  /**
   * Derives the package with getPackageNameFromTypeName; e.g. a.b.C looks up class a.b.C in
   * package a.b.
   */
  public ClassDoc classNamed(String qualifiedName) {
    String packageName = getPackageNameFromTypeName(qualifiedName);
    return packageNamed(packageName).findClass(qualifiedName);
  }

  @Override
  public void printError(String msg) {
    System.err.println("ERROR: " + msg + " ");
  }

  @Override
  public void printError(SourcePosition pos, String msg) {
    System.err.println("ERROR: " + msg + " " + processPos(pos));
  }

  @Override
  public void printWarning(String msg) {
    if (warningIsUnexpected(msg)) {
      System.err.println("WARNING: " + msg);
    }
  }

  @Override
  public void printWarning(SourcePosition pos, String msg) {
    if (warningIsUnexpected(msg)) {
      System.err.println("WARNING: " + msg + " " + processPos(pos));
    }
  }

  @Override
  public void printNotice(String msg) {
    System.err.println(msg);
  }

  @Override
  public void printNotice(SourcePosition pos, String msg) {
    System.err.println(msg + " " + pos);
  }

  public GSDClassManager getClassManager() {
    return _classManager;
  }

  /**
   * The package comes from the base type, with arrays, type variables and parameterizations
   * stripped, while the lookup name comes from the given type's own name. For example,
   * displaykey_Foo_Bar gives the name Foo.Bar in package displaykey. When no class is found, the
   * base type is added to that package.
   */
  public GSDClassDocImpl getOrCreateClass(IType iType) {
    IType baseType = getBaseClassType(iType);
    String className = processClassSimpleName(iType.getName());
    String packageName = getPackageName(baseType);

    GSDPackageDocImpl pakkage = (GSDPackageDocImpl) packageNamed(packageName);
    GSDClassDocImpl clazz = (GSDClassDocImpl) pakkage.findClass(className);
    if (clazz == null) {
      clazz = pakkage.addClass(baseType);
    }
    return clazz;

  }

  /**
   * Returns the part before the last dot; e.g. a.b.C gives a.b, and C gives the empty package
   * name.
   */
  public String getPackageNameFromTypeName(String fqtn) {
    if (fqtn.startsWith("displaykey_")) {
      return "displaykey";
    }

    int i = fqtn.lastIndexOf(".");
    return i >= 0 ? fqtn.substring(0, i) : "";
  }

  /**
   * A null type yields the shared void wrapper. The order of checks decides the wrapper: arrays
   * are caught before the void and primitive tests, function types before type variables, and type
   * variables before parameterized types.
   */
  public GSDTypeImpl getType(IType type, GSDProgramElementDocImpl owner) {
    if (type == null) {
      return _voidType;
    }

    GSDTypeImpl typeImpl = _typesByType.get(type);
    if (typeImpl == null) {
      if (type.isArray()) {
        typeImpl = new GSDArrayTypeImpl(type, this, owner);
      }
      else if (isVoid(type)) {
        typeImpl = _voidType;
      }
      else {
        if (type.isPrimitive()) {
          typeImpl = new GSDPrimitiveTypeImpl(type, this, owner);
        }
        else if (type instanceof IFunctionType) {
          typeImpl = new GSDFunctionalTypeImpl(type, this, owner);
        }
        else if (type instanceof ITypeVariableType) {
          ITypeVariableType vt = (ITypeVariableType)type;
          typeImpl = new GSDTypeVariableImpl(vt.getName(), vt.getBoundingType(), this, owner);
        }
        else if (type.isParameterizedType()) {
          typeImpl = new GSDParameterizedTypeImpl(type, this, owner);
        }
        else {
          typeImpl = new GSDClassTypeImpl(type, this, owner);
        }
      }
      // The wrapper is cached before initialize runs because initialize calls back into getType
      // for component, generic, argument and super types. A type that refers to itself then gets
      // this same instance instead of recursing without end.
      _typesByType.put(type, typeImpl);
      typeImpl.initialize();
    }
    return typeImpl;
  }

  /**
   * Turns every underscore into a dot, e.g. displaykey_Foo_Bar becomes displaykey.Foo.Bar; other
   * names pass through unchanged.
   */
  public String processClassQualifiedName(String className) {
    if (className.startsWith("displaykey_")) {
      return className.replaceAll("_", ".");
    }
    return className;
  }

  /**
   * Drops the prefix before replacing underscores, e.g. displaykey_Foo_Bar becomes Foo.Bar.
   */
  public String processClassSimpleName(String className) {
    if (className.startsWith("displaykey_")) {
      return className.substring("displaykey_".length()).replaceAll("_", ".");
    }
    return className;
  }

  public void setClassManager(GSDClassManager classManager) {
    _classManager = classManager;
  }

  public void setOutputDirectory(TDirectory outputDirectory) {
    _outputDirectory = outputDirectory;
  }

  PackageDoc[] getAllPackages()
  {
    List<PackageDoc> packageList = new ArrayList<PackageDoc>();
    Collection<GSDPackageDocImpl> collection = _packagesByName.values();
    for (GSDPackageDocImpl gosuPackageDoc : collection) {
      if (gosuPackageDoc.isIncluded()) {
        packageList.add(gosuPackageDoc);
      }
    }
    return packageList.toArray(new PackageDoc[packageList.size()]);
  }

  /**
   * Unwraps recursively until a primitive or plain class type remains; e.g. an array of a type
   * variable bounded by List<String> resolves to the generic List type. Null stays null.
   */
  private IType getBaseClassType(IType iType) {
    if (iType == null) {
      return null;
    }
    if (iType.isArray()) {
      return getBaseClassType(iType.getComponentType());
    }
    if (iType.isPrimitive()) {
      return iType;
    }
    if (iType instanceof ITypeVariableType) {
      ITypeVariableType tv = (ITypeVariableType) iType;
      return getBaseClassType(tv.getBoundingType());
    }
    if (iType.isParameterizedType()) {
      return getBaseClassType(iType.getGenericType());
    }
    return iType;
  }

  private String getPackageName(IType baseType) {
    String packageName;
    if (baseType.getName().startsWith("displaykey_")) {
      packageName = "displaykey";
    } else {
      packageName = baseType.getNamespace();
      if (packageName == null) {
        packageName = "";
      }
    }
    return packageName;
  }

  private Object processPos(SourcePosition pos)
  {
    // Substitutes an empty string so that a missing position is not printed as null.
    return pos != null ? pos : "";
  }

  // ignore the "Parameter ... is documented more than once" warning
  private boolean warningIsUnexpected(String msg)
  {
    // Returns false only when both tests hold; e.g. "Parameter x is documented more than once" is
    // suppressed, while "Parameter x is unknown" is printed.
    return !msg.startsWith("Parameter") || !msg.contains(" is documented more than once");
  }

}
