/*
 * Holds a fully qualified class name split at its last dot into package and short name, plus a
 * flag saying whether generated code imports it. When imported, toString gives the short name and
 * getImportName the full name without one trailing "[]". Otherwise toString gives the full name
 * and getImportName null, so templates can print either form. The constants name common base
 * classes used by generated code.
 */
package com.elnovio.tools.entitygen;

/**
 * Contains the fully-qualified name of a class.
 */
public class ClassName implements Comparable<ClassName> {
  /**
   * These constants all use the one-argument constructor, so they are imported and print as short
   * names.
   */
  public static final ClassName CLS_AbstractEditableBeanProxy            = new ClassName( "com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy" );
  public static final ClassName CLS_AbstractEditableRetireableBeanProxy  = new ClassName( "com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy" );
  public static final ClassName CLS_AbstractEntityBeanProxy              = new ClassName( "com.elnovio.pl.system.entity.proxy.AbstractEntityBeanProxy" );
  public static final ClassName CLS_AbstractVersionableBeanProxy         = new ClassName( "com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy" );
  public static final ClassName CLS_AbstractKeyableBeanProxy             = new ClassName( "com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy" );

  public static final ClassName CLS_AspectBase                           = new ClassName( "com.elnovio.pl.system.entity.aspect.AspectBase" );
  public static final ClassName CLS_Bean                                 = new ClassName( "com.elnovio.commons.entity.Bean" );
  public static final ClassName CLS_ComponentBase                        = new ClassName( "com.elnovio.pl.system.entity.aspect.ComponentBase" );
  public static final ClassName CLS_Subtype                              = new ClassName( "com.elnovio.pl.system.entity.SubtypeBean" );
  public static final ClassName CLS_EffDatedBeanProxy					 = new ClassName( "com.elnovio.pl.system.entity.proxy.EffDatedBeanProxy" );
  public static final ClassName CLS_EffDatedBranchProxy					 = new ClassName( "com.elnovio.pl.system.entity.proxy.EffDatedBranchProxy" );
  public static final ClassName CLS_EffDatedContainerProxy               = new ClassName( "com.elnovio.pl.system.entity.proxy.EffDatedContainerProxy" );

  private String _className;
  private String _name;
  private String _package;
  private boolean _imported;

  /**
   * Defaults to an imported name.
   */
  public ClassName( String className ) {
    this( className, true );
  }
  
  public ClassName( String className, boolean imported ) {
    _imported = imported;
    _className = className;
    _name = getRelativeName( className );
    _package = getPackage( className );
  }

  /**
   * Joins the two parts with a dot, e.g. "java.util" and "List" give "java.util.List".
   */
  public ClassName( String packageName, String relativeName ) {
    this( packageName + "." + relativeName );
  }

  /**
   * Takes everything before the last dot, so "java.util.List" gives "java.util"; for a name
   * without a dot lastIndexOf returns -1 and substring(0, -1) throws.
   */
  public static String getPackage( String className ) {
    return className.substring( 0, className.lastIndexOf( '.' ) );
  }

  /**
   * Takes everything after the last dot; a name without a dot is returned whole because
   * lastIndexOf gives -1 and the substring starts at 0.
   */
  public static String getRelativeName( String className ) {
    return className.substring( className.lastIndexOf( '.' ) + 1 );
  }

  public String getName() {
    return _name;
  }

  public String getPackage() {
    return _package;
  }

  public String getFullyQualifiedName() {
    return _className;
  }

  public String getImportName() {
    String importName;
    if( _imported ) {
      importName = _className;
      // Only one "[]" is removed: "a.B[]" imports "a.B", while "a.B[][]" would become "a.B[]".
      if( importName.endsWith( "[]" ) ) {
        importName = importName.substring( 0, importName.length() - 2 );
      }
    }
    else {
      importName = null;
    }
    return importName;
  }

  public int compareTo( ClassName o ) {
    // Orders by short name only, so "a.List" and "b.List" compare as equal.
    return (_name).compareTo( o._name );
  }

  public String toString() {
    return _imported
      ? _name
      : _className;
  }
}
