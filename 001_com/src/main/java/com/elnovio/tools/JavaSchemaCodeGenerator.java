/*
 * Generates Java source files that mirror the XML schema and WSDL types a module declares for code
 * generation, and writes them under the module's src/gw/internal/schema tree. main blanks the
 * gw.internal.xsd.useJavaClassesIfAvailable property for the whole run and restores it afterwards.
 * runTool walks every configured module. For each one, _genXSDs reads the module's codegen
 * namespaces from its res directory, matches them against the type names of every XML schema type
 * loader, and calls generateCode for each match. generateCode renders one type into an in-memory
 * buffer, using getClassName, getTypeGetter and getMethodSignature to spell Java type names. It
 * then passes the bytes to addFile and records the file in a shared createdFiles set, which
 * removeExcessFiles receives once the scan finishes.
 */
package com.elnovio.tools;

import com.google.common.collect.Sets;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.tools.codegen.AbstractCodegenTool;

import gw.api.scm.ScmAdapterException;
import gw.api.system.server.Runlevel;
import gw.api.util.Logger;
import gw.config.CommonServices;
import gw.fs.IDirectory;
import gw.internal.xml.xsd.typeprovider.IWsdlFaultTypeData;
import gw.internal.xml.xsd.typeprovider.IWsdlPortTypeData;
import gw.internal.xml.xsd.typeprovider.IXmlSchemaAttributeTypeData;
import gw.internal.xml.xsd.typeprovider.IXmlSchemaElementTypeData;
import gw.internal.xml.xsd.typeprovider.IXmlSchemaEnumerationTypeData;
import gw.internal.xml.xsd.typeprovider.IXmlSchemaTypeInstanceTypeData;
import gw.internal.xml.xsd.typeprovider.IXmlType;
import gw.internal.xml.xsd.typeprovider.IXmlTypeData;
import gw.internal.xml.xsd.typeprovider.XmlSchemaIndex;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoaderBase;
import gw.lang.reflect.IBlockType;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IEnumValue;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.GosuClassUtil;
import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Code generation tool whose generated classes forward every accessor and method through the type
 * system's reflective property and method handlers rather than holding data themselves.
 */
public class JavaSchemaCodeGenerator extends AbstractCodegenTool implements ConfigTool
{
  /**
   * Shared static flag read and written only through setDidRunTool and didRunTool; nothing else in
   * this class changes it.
   */
  private static boolean _didRunTool = false;

  /**
   * Command-line entry point; it runs one generator instance with the system property temporarily
   * set to an empty string.
   */
  public static void main( String[] args ) throws Throwable
  {
    // Saved so the finally block can put the property back exactly as it was, including the case
    // where it was never set.
    String oldValue = System.getProperty( "gw.internal.xsd.useJavaClassesIfAvailable" );

    // The finally block restores the property even when execute throws, so an exception does not
    // leave the JVM running with the blank value.
    try
    {
      // Clear the old value
      System.setProperty( "gw.internal.xsd.useJavaClassesIfAvailable", "" );

      new JavaSchemaCodeGenerator().execute( args );
    }
    finally
    {
      // Restore the old value
      if( oldValue == null )
      {
        // The property was absent before, so it is removed; System.setProperty would throw
        // NullPointerException if given a null value.
        System.clearProperty( "gw.internal.xsd.useJavaClassesIfAvailable" );
      }
      else
      {
        System.setProperty( "gw.internal.xsd.useJavaClassesIfAvailable", oldValue );
      }
    }
  }
  @Override
  public void runTool() throws Exception
  {
    super.runTool();
    Logger.logInfo( "Java Schema Code Generator: Running" );

    // One config-access instance serves the whole loop; genXSDs and _genXSDs fetch it again on
    // their own.
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for( String moduleInfo : access.getAllModuleNames() )
    {
      genXSDs( moduleInfo );
    }

    if( isTesting() ) // verify that the generated code is up to date
    {
      verifyNoChanges( "Generated Java code for loaded schemas is out of date. This " +
                       "can usually be fixed by syncing to the latest code and then " +
                       "running the 'xsd-codegen' ant task." );
    }
  }

  /**
   * Resolves the module's root directory and hands it, with the module name, to _genXSDs.
   */
  private void genXSDs( String module ) throws IOException, ScmAdapterException
  {
    File sourceRoot = ConfigFileAccess.INSTANCE.get().getModuleRoot( module );
    _genXSDs( sourceRoot, module );
  }

  /**
   * Generates every matching type for one module, then removes the excess files under the module's
   * schema directory.
   */
  private void _genXSDs( File sourceRoot, String module ) throws IOException, ScmAdapterException
  {
    File srcDir = new File( sourceRoot, "src" );
    // Output root; generated packages are nested below it, so a type a.b.C ends up at
    // src/gw/internal/schema/a/b/C.java.
    File schemaDir = new File( srcDir, "gw/internal/schema" );
    // Collects each file written during this module's pass; removeExcessFiles receives it after
    // every type loader has been scanned.
    Set<File> createdFiles = new HashSet<File>();
    Set<String> codegenNamespaces = Sets.newHashSet();

    File dir = ConfigFileAccess.INSTANCE.get().getModuleRoot( module );
    // Codegen namespaces come from the module's res directory, not from src.
    IDirectory root = CommonServices.getFileSystem().getIDirectory(dir).dir( "res" );
    codegenNamespaces.addAll( XmlSchemaIndex.getCodegenSchemasForDir(root) );

    // Checked once up front but only acted on when a type matches, so a module without codegen
    // types does not need a src directory.
    boolean srcDirExists = srcDir.exists();
    // Only XML schema resource type loaders in the global module are scanned; each of their type
    // names is tested against each codegen namespace.
    for( XmlSchemaResourceTypeLoaderBase<?> typeLoader: TypeSystem.getExecutionEnvironment().getGlobalModule().getTypeLoaders( XmlSchemaResourceTypeLoaderBase.class ) )
    {
      for( String typename : typeLoader.getAllTypeNames() )
      {
        for( String codegenNamespace : codegenNamespaces )
        {
          // The trailing dot anchors the match at a package boundary, so namespace a.b matches
          // a.b.C but not a.bc.D.
          if( typename.startsWith( codegenNamespace + '.' ) )
          {
            // Failing here rather than earlier means the missing-src error fires only when there
            // is actually something to write.
            if( !srcDirExists )
            {
              throw new RuntimeException( "Could not find \"src\" directory for module " + module + " root " + sourceRoot + " (" + srcDir.getAbsolutePath() + " does not exist)" );
            }
            generateCode( schemaDir, typename, createdFiles );
          }
        }
      }
    }
    // Must run after the loops so that createdFiles holds every file generated for this module.
    removeExcessFiles( schemaDir, createdFiles );
  }

  /**
   * Renders one type as Java source and registers the resulting file; types that are not XML type
   * data, and WSDL fault types, produce nothing.
   */
  private void generateCode( File schemaDir, String typeName, Set<File> createdFiles )
          throws IOException, ScmAdapterException
  {
    IType type = TypeSystem.getByFullName( typeName );
    if( !(type instanceof IXmlTypeData) || (type instanceof IWsdlFaultTypeData) )
    {
      return;
    }

    IXmlTypeData typeData = (IXmlTypeData) type;

    // Base types gw.xml.XmlElement, gw.xml.XmlTypeInstance and java.lang.Object keep their names;
    // any other supertype must itself be generated, so it is addressed in the mirror package, e.g.
    // a.b.Base becomes gw.internal.schema.a.b.Base.
    String superTypeName = type.getSupertype().getName();
    if( !(superTypeName.equals( "gw.xml.XmlElement" )
          || superTypeName.equals( "gw.xml.XmlTypeInstance" )
          || superTypeName.equals( "java.lang.Object" )))
    {
      superTypeName = "gw.internal.schema." + superTypeName;
    }

    String relativeTypeName = GosuClassUtil.getNameNoPackage( typeName );

    // The whole source is assembled in memory first; addFile receives the bytes only after the
    // writer is closed.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter out =
            new PrintWriter( StreamUtil.getOutputStreamWriter( baos ) );
    try
    {
      out.println( "package gw.internal.schema." + GosuClassUtil.getPackage( typeName ) + ";" );
      out.println();
      out.println( "/***************************************************************************/" );
      out.println( "/* THIS IS AUTOGENERATED CODE - DO NOT MODIFY OR YOUR CHANGES WILL BE LOST */" );
      out.println( "/* THIS CODE CAN BE REGENERATED USING 'xsd-codegen'                        */" );
      out.println( "/***************************************************************************/" );

      // Targets for generated accessor and method calls; port types switch both to the wrapped
      // _delegate, while every other kind calls itself or its superclass.
      String delegateSuper = "super";
      String delegateThis = "this";

      // Lines collected while emitting static fields and written inside a single static block near
      // the end of the class.
      List<String> staticInitializers = new ArrayList<String>();

      List<? extends IPropertyInfo> sortedProperties = typeData.getDeclaredProperties();
      // Sorting by name keeps the generated member order independent of the order in which the
      // type info returns properties.
      Collections.sort( sortedProperties, new Comparator<IPropertyInfo>()
      {
        public int compare( IPropertyInfo o1, IPropertyInfo o2 )
        {
          return o1.getName().compareTo( o2.getName() );
        }
      } );

      // Enumerations copy properties but not methods; every other kind copies both.
      boolean copyProperties = true, copyMethods = true;
      if( typeData instanceof IXmlSchemaEnumerationTypeData )
      {
        copyProperties = true;
        copyMethods = false;
        // Enumeration values become a Java enum whose constants carry their serialized text; the
        // enum also implements the type system's enum-value interfaces.
        out.println( "public enum " + relativeTypeName + " implements gw.lang.reflect.gs.IGosuObject, gw.lang.reflect.IEnumValue, gw.xml.IXmlSchemaEnumValue, gw.internal.xml.IXmlGeneratedClass {" );
        out.print( "  " );
        IEnumType enumType = (IEnumType) type;
        // Constants are emitted comma-separated in the order of the enum type's values, so
        // ordinal() in the generated enum follows that order.
        for( int i = 0; i < enumType.getEnumValues().size(); i++ )
        {
          IEnumValue enumValue = enumType.getEnumValues().get( i );
          if( i > 0 )
          {
            out.print( ", " );
          }
          // Backslashes and double quotes are escaped so the serialized value stays inside one
          // Java string literal. For example, a"b is written as "a\"b".
          out.print( enumValue.getCode() + "( \"" + enumValue.getValue().toString().replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\" )" );
        }
        out.println( ";" );
        out.println();
        // Resolves the schema type lazily by full name under the type system's global lock, so
        // loading the generated class does not trigger a type lookup.
        out.println( "  public static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
        out.println( "          @Override" );
        out.println( "          protected gw.lang.reflect.IType init() {" );
        out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeName + "\" );" );
        out.println( "          }" );
        out.println( "        };" );
        out.println();
        out.println( "  private final java.lang.String _serializedValue;" );
        out.println();
        out.println( "  private " + relativeTypeName + "( java.lang.String serializedValue ) {" );
        out.println( "    _serializedValue = serializedValue;" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        out.println( "  public gw.lang.reflect.IType getIntrinsicType() {" );
        out.println( "    return TYPE.get();" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        // toString returns the serialized schema value, while getCode and getDisplayName both
        // return the Java constant name.
        out.println( "  public java.lang.String toString() {" );
        out.println( "    return _serializedValue;" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        out.println( "  public java.lang.Object getValue() {" );
        out.println( "    return this;" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        out.println( "  public java.lang.String getCode() {" );
        out.println( "    return name();" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        out.println( "  public int getOrdinal() {" );
        out.println( "    return ordinal();" );
        out.println( "  }" );
        out.println();
        out.println( "  @Override" );
        out.println( "  public java.lang.String getDisplayName() {" );
        out.println( "    return name();" );
        out.println( "  }" );
      }
      else
      {
        copyProperties = true;
        copyMethods = true;
        // Non-enum kinds become a class that extends the mapped supertype; the extends clause is
        // omitted when the supertype is java.lang.Object.
        out.print( "public class " + relativeTypeName );

        if( !superTypeName.equals( "java.lang.Object" ) )
        {
          out.print( " extends " + superTypeName );
        }
        out.println( " implements gw.internal.xml.IXmlGeneratedClass {" );
        out.println();

        // First pass: only static, read-only properties of type QName or URI become static final
        // fields, and any other static property is skipped here.
        for( IPropertyInfo propData : sortedProperties )
        {
          // The property is looked up again through the full type info, because that is where its
          // accessor and flags come from.
          IPropertyInfo prop = type.getTypeInfo().getProperty( propData.getName() );
          if( prop.isStatic() && !prop.isWritable() )
          {
            String value;
            if( JavaTypes.QNAME().equals( prop.getFeatureType() ) )
            {
              // Static property, so the accessor is read with a null receiver at generation time,
              // and its namespace, local part and prefix are baked into the initializer.
              QName qname = (QName) prop.getAccessor().getValue( null );
              value = " = new javax.xml.namespace.QName( \"" + qname.getNamespaceURI() + "\", \"" + qname.getLocalPart() + "\", \"" + qname.getPrefix() + "\" )";
            }
            else if( TypeSystem.get( URI.class ).equals( prop.getFeatureType() ) )
            {
              // A URI constructor can throw the checked URISyntaxException, which a field
              // initializer cannot do, so the assignment goes into the static block wrapped in a
              // try.
              URI uri = (URI) prop.getAccessor().getValue( null );
              staticInitializers.add( "try {" );
              staticInitializers.add( "  ADDRESS = new java.net.URI( \"" + uri + "\" );" );
              staticInitializers.add( "}" );
              staticInitializers.add( "catch ( java.net.URISyntaxException ex ) {" );
              staticInitializers.add( "  throw new java.lang.RuntimeException( ex );" );
              staticInitializers.add( "}" );

              // Left empty so the field is declared as a blank final that the static block
              // assigns.
              value = "";
            }
            else
            {
              continue;
            }

            String propName = prop.getName();
            String propTypeName = getClassName( prop.getFeatureType() );
            out.println( "  public static final " + propTypeName + " " + propName + value + ";" );
          }
        }

        // Port types wrap a WsdlPortImpl; the no-argument constructor passes null options to the
        // one-argument constructor.
        if( typeData instanceof IWsdlPortTypeData )
        {
          delegateSuper = "_delegate";
          delegateThis = "_delegate";

          out.println( "  public static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
          out.println( "          @Override" );
          out.println( "          protected gw.lang.reflect.IType init() {" );
          out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeName + "\" );" );
          out.println( "          }" );
          out.println( "        };" );
          out.println();
          out.println( "  private final gw.internal.xml.ws.rt.WsdlPortImpl _delegate;" );
          out.println();
          out.println( "  public " + relativeTypeName + "() {" );
          out.println( "    this( null );" );
          out.println( "  }" );
          out.println();
          out.println( "  public " + relativeTypeName + "( gw.internal.xml.ws.IWsdlConfig options ) {" );
          // Finds the runtime type's constructor that takes gw.xml.ws.WsdlConfig, invokes it
          // reflectively with the options, and casts the result to the delegate type.
          out.println( "    _delegate = (gw.internal.xml.ws.rt.WsdlPortImpl) TYPE.get().getTypeInfo().getConstructor( gw.lang.reflect.TypeSystem.getByFullName( \"gw.xml.ws.WsdlConfig\" ) ).getConstructor().newInstance( options );" );
          out.println( "  }" );
          out.println();
        }
        else if( typeData instanceof IXmlSchemaElementTypeData )
        {
          // The element's content type is taken from its $TypeInstance property and referenced
          // through the mirror package.
          String typeInstanceTypeName = type.getTypeInfo().getProperty( "$TypeInstance" ).getFeatureType().getName();

          out.println( "  public static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
          out.println( "          @Override" );
          out.println( "          protected gw.lang.reflect.IType init() {" );
          out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeName + "\" );" );
          out.println( "          }" );
          out.println( "        };" );
          out.println( "  private static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPEINSTANCETYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
          out.println( "          @Override" );
          out.println( "          protected gw.lang.reflect.IType init() {" );
          out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeInstanceTypeName + "\" );" );
          out.println( "          }" );
          out.println( "        };" );
          out.println();
          out.println( "  public " + relativeTypeName + "() {" );
          // A default element wraps a freshly constructed instance of the mirrored type-instance
          // class.
          out.println( "    this( new gw.internal.schema." + typeInstanceTypeName + "() );" );
          out.println( "  }" );
          out.println();
          out.println( "  public " + relativeTypeName + "( gw.internal.schema." + typeInstanceTypeName + " typeInstance ) {" );
          out.println( "    super( $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance );" );
          out.println( "  }" );
          out.println();
          // Protected constructor for generated subclasses, whose superclass chain is reached
          // through this signature typed to AnyType.
          out.println( "  protected " + relativeTypeName + "( javax.xml.namespace.QName qname, gw.lang.reflect.IType type, gw.lang.reflect.IType schemaDefinedTypeInstanceType, gw.internal.schema.gw.xsd.w3c.xmlschema.types.complex.AnyType typeInstance ) {" );
          out.println( "    super( qname, type, schemaDefinedTypeInstanceType, typeInstance );" );
          out.println( "  }" );
        }
        else if( typeData instanceof IXmlSchemaTypeInstanceTypeData )
        {
          out.println( "  public static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
          out.println( "          @Override" );
          out.println( "          protected gw.lang.reflect.IType init() {" );
          out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeName + "\" );" );
          out.println( "          }" );
          out.println( "        };" );
          boolean isAnyType = typeData.getName().equals( "gw.xsd.w3c.xmlschema.types.complex.AnyType" );
          if( !isAnyType )
          {
            out.println( "  private static final gw.util.concurrent.LockingLazyVar<java.lang.Object> SCHEMAINFO = new gw.util.concurrent.LockingLazyVar<java.lang.Object>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
            out.println( "          @Override" );
            out.println( "          protected java.lang.Object init() {" );
            out.println( "            gw.lang.reflect.IType type = TYPE.get();" );
            out.println( "            return getSchemaInfoByType( type );" );
            out.println( "          }" );
            out.println( "        };" );
          }
          out.println();
          out.println( "  public " + relativeTypeName + "() {" );
          if( isAnyType )
          {
            out.println( "    super( null, null );" );
          }
          else
          {
            out.println( "    super( TYPE.get(), SCHEMAINFO.get() );" );
          }
          out.println( "  }" );
          out.println();
          out.println( "  protected " + relativeTypeName + "( gw.lang.reflect.IType type, java.lang.Object schemaInfo ) {" );
          out.println( "    super( type, schemaInfo );" );
          out.println( "  }" );
          // Each declared constructor with parameters yields a one-argument constructor typed by
          // its first parameter; it calls this() and then sets $Value reflectively.
          for( IConstructorInfo ctor : typeData.getDeclaredConstructors() )
          {
            if( ctor.getParameters().length > 0 )
            {
              out.println();
              out.println( "  public " + relativeTypeName + "( " + getClassName( ctor.getParameters()[0].getFeatureType() ) + " value ) {" );
              out.println( "    this();" );
              out.println( "    TYPE.get().getTypeInfo().getProperty( \"$Value\" ).getAccessor().setValue( this, value );" );
              out.println( "  }" );
            }
          }
        }
        else if( typeData instanceof IXmlSchemaAttributeTypeData )
        {
          out.println( "  public static final gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType> TYPE = new gw.util.concurrent.LockingLazyVar<gw.lang.reflect.IType>( gw.lang.reflect.TypeSystem.getGlobalLock() ) {" );
          out.println( "          @Override" );
          out.println( "          protected gw.lang.reflect.IType init() {" );
          out.println( "            return gw.lang.reflect.TypeSystem.getByFullName( \"" + typeName + "\" );" );
          out.println( "          }" );
          out.println( "        };" );
          out.println();
          out.println( "  private " + relativeTypeName + "() {" );
          out.println( "  }" );
        }
      }

      if( copyProperties )
      {
        // Second pass over the sorted properties: static ones were handled above, and block-typed
        // ones are never copied.
        for( IPropertyInfo propData : sortedProperties )
        {
          IPropertyInfo prop = type.getTypeInfo().getProperty( propData.getName() );
          if( prop.isStatic() )
          {
            continue;
          }
          IType propType = prop.getFeatureType();
          if( propType instanceof IBlockType )
          {
            continue;
          }

          out.println();

          String propName = prop.getName();
          // A leading dollar sign is removed from the Java member name but kept in the reflective
          // lookup, e.g. $Children yields getChildren() reading property "$Children".
          boolean startsWithDollarSign = prop.getName().startsWith( "$" );
          if( startsWithDollarSign )
          {
            propName = propName.substring( 1 );
          }
          // Dollar-prefixed properties other than $Value, and every enum property, get plain
          // getX/setX accessors with no supertype override handling.
          if( (startsWithDollarSign && !propName.equals( "Value" )) ||
              typeData instanceof IXmlSchemaEnumerationTypeData )
          {
            String propTypeName = getClassName( propType );
            if( prop.isReadable() )
            {
              out.println();
              out.println( "  public " + propTypeName + " get" + propName + "() {" );
              if( propTypeName.indexOf( '<' ) >= 0 )
              {
                out.println( "    //noinspection unchecked" );
              }
              // $TypeInstance is read through the superclass or delegate's getTypeInstance and
              // written through super.setTypeInstance, rather than through the property accessor.
              if( startsWithDollarSign && propName.equals( "TypeInstance" ) )
              {
                out.println( "    //noinspection RedundantCast" );
                out.println( "    return (" + propTypeName + ") " + delegateSuper + ".getTypeInstance();" );
              }
              else
              {
                out.println( "    return (" + propTypeName + ") TYPE.get().getTypeInfo().getProperty( \"" + prop.getName() + "\" ).getAccessor().getValue( " + delegateThis + " );" );
              }
              out.println( "  }" );
            }
            if( prop.isWritable() )
            {
              out.println();
              out.println( "  public void set" + propName + "( " + propTypeName + " param ) {" );
              if( startsWithDollarSign && propName.equals( "TypeInstance" ) )
              {
                out.println( "    super.setTypeInstance( param );" );
              }
              else
              {
                out.println( "    TYPE.get().getTypeInfo().getProperty( \"" + prop.getName() + "\" ).getAccessor().setValue( " + delegateThis + ", param );" );
              }
              out.println( "  }" );
            }
            continue;
          }

          // Walks up the XML supertypes looking for same-named properties; rename becomes true if
          // any two neighbouring declarations differ in type, because a Java override cannot
          // change an accessor's type.
          IType firstDeclarationPropType = prop.getFeatureType();
          IType lastDeclarationType = null;
          IPropertyInfo lastDeclarationProp = null;
          // lastDeclarationType ends up as the nearest supertype that declares the property, since
          // it is assigned only on the first hit.
          IType currentType = type.getSupertype();
          boolean rename = false;
          boolean renameLastDeclaration = false;
          while( currentType instanceof IXmlType )
          {
            IPropertyInfo currentProp = currentType.getTypeInfo().getProperty( prop.getName() );
            if( currentProp != null )
            {
              if( !firstDeclarationPropType.equals( currentProp.getFeatureType() ) )
              {
                rename = true;
                if( lastDeclarationType != null )
                {
                  // Set only when a type change exists above the nearest declaration, which means
                  // that supertype's own accessor was itself renamed with its type-name suffix.
                  renameLastDeclaration = true;
                }
              }
              firstDeclarationPropType = currentProp.getFeatureType();
              if( lastDeclarationType == null )
              {
                lastDeclarationType = currentType;
                lastDeclarationProp = currentProp;
              }
            }
            currentType = currentType.getSupertype();
          }
          // Example: a.B declares Foo as X while supertype a.A declares Foo as Y; a deprecated Y
          // Foo() forwards to super.Foo(), and the new accessor becomes X Foo$$a_B().
          if( rename )
          {
            String depPropName = propName;
            if( renameLastDeclaration )
            {
              depPropName += "$$" + lastDeclarationType.getName().replace( '.', '_' );
            }
            String depPropTypeName = getClassName( lastDeclarationProp.getFeatureType() );
            if( lastDeclarationProp.isReadable() )
            {
              out.println();
              out.println( "  @Deprecated" );
              // The deprecated bridge keeps the supertype's signature and return type, so it
              // overrides the inherited member and forwards to it.
              out.println( "  public " + depPropTypeName + " " + (startsWithDollarSign ? "get" : "") + depPropName + "() {" );
              out.println( "    return " + delegateSuper + "." + (startsWithDollarSign ? "get" : "") + depPropName + "();" );
              out.println( "  }" );
            }
            if( lastDeclarationProp.isWritable() )
            {
              out.println();
              out.println( "  @Deprecated" );
              out.println( "  public void set" + depPropName + (startsWithDollarSign ? "" : "$") + "( " + depPropTypeName + " param ) {" );
              out.println( "    " + delegateSuper + ".set" + depPropName + (startsWithDollarSign ? "" : "$") + "( param );" );
              out.println( "  }" );
            }
            // The type's own accessor is suffixed with its full name, dots turned into
            // underscores, so it cannot clash with the inherited signature.
            propName += "$$" + type.getName().replace( '.', '_' );
          }

          String propTypeName = getClassName( propType );
          if( prop.isReadable() )
          {
            out.println();
            // Non-dollar properties use the bare property name as the getter and a trailing dollar
            // on the setter, e.g. property Foo gives Foo() and setFoo$(...); $Value gives
            // getValue() and setValue(...).
            String getterName = (startsWithDollarSign ? "get" : "") + propName;
            // A non-dollar property named like the class produces a method with the class's name,
            // so that inspection warning is suppressed.
            if( getterName.equals( relativeTypeName ) )
            {
              out.println( "  @SuppressWarnings( {\"MethodNameSameAsClassName\"} )" );
            }
            out.println( "  public " + propTypeName + " " + getterName + "() {" );
            if( propTypeName.indexOf( '<' ) >= 0 )
            {
              out.println( "    //noinspection unchecked" );
            }
            out.println( "    return (" + propTypeName + ") TYPE.get().getTypeInfo().getProperty( \"" + prop.getName() + "\" ).getAccessor().getValue( " + delegateThis + " );" );
            out.println( "  }" );
          }
          if( prop.isWritable() )
          {
            out.println();
            out.println( "  public void set" + propName + (startsWithDollarSign ? "" : "$") + "( " + propTypeName + " param ) {" );
            out.println( "    TYPE.get().getTypeInfo().getProperty( \"" + prop.getName() + "\" ).getAccessor().setValue( " + delegateThis + ", param );" );
            out.println( "  }" );
          }
        }
      }

      if( copyMethods )
      {
        // Takes all methods from the full type info and sorts them by rendered signature; the same
        // signature string is then printed as the method header.
        List<IMethodInfo> methods = new ArrayList<IMethodInfo>( type.getTypeInfo().getMethods() );
        Collections.sort( methods, new Comparator<IMethodInfo>()
        {
          public int compare( IMethodInfo o1, IMethodInfo o2 )
          {
            return getMethodSignature( o1 ).compareTo( getMethodSignature( o2 ) );
          }
        } );
        methodLoop:
        for( IMethodInfo method : methods )
        {
          // Names starting with "@" are skipped and never produce a generated method.
          if( method.getName().startsWith( "@" ) )
          {
            continue;
          }
          if( !method.getOwnersType().getName().equals( type.getName() ) )
          {
            // Skip methods declared by supertypes
            continue;
          }
          // A method that takes any parameter whose type name contains ".soapheaders." is skipped
          // entirely by continuing the outer labelled loop.
          for( IParameterInfo param : method.getParameters() )
          {
            if( param.getFeatureType().getName().contains( ".soapheaders." ) )
            {
              continue methodLoop; // methods taking SOAP header parameters are skipped
            }
          }
          IType returnType = method.getReturnType();
          boolean isVoid = returnType.equals( JavaTypes.pVOID() );
          String returnTypeName = getClassName( returnType );

          out.println();

          out.print( "  public " + (method.isStatic() ? "static " : "") + returnTypeName + " " );

          out.print( getMethodSignature( method ) );

          out.println( " {" );
          if( returnTypeName.indexOf( '<' ) >= 0 )
          {
            out.println( "    //noinspection unchecked ,RedundantArrayCreation" );
          }
          else
          {
            out.println( "    //noinspection RedundantArrayCreation" );
          }
          out.print( "    " );
          if( !isVoid )
          {
            out.print( "return (" + returnTypeName + ") " );
          }
          // The generated body finds the method by display name and parameter types at run time,
          // then invokes its call handler with the arguments in declared order.
          out.print( "TYPE.get().getTypeInfo().getMethod( \"" + method.getDisplayName() + "\"" );
          for( IParameterInfo param : method.getParameters() )
          {
            out.print( ", " );
            out.print( getTypeGetter( param.getFeatureType() ) );
          }
          out.print( " ).getCallHandler().handleCall( " );
          // Static methods pass a null receiver; instance methods pass this, or _delegate for port
          // types.
          if( method.isStatic() )
          {
            out.print( "null, new java.lang.Object[] { " );
          }
          else
          {
            out.print( delegateThis + ", new java.lang.Object[] { " );
          }

          for( int i = 0; i < method.getParameters().length; i++ )
          {
            if( i > 0 )
            {
              out.print( ", " );
            }
            IParameterInfo param = method.getParameters()[i];
            out.print( param.getName() );
          }

          out.println( " } );" );
          out.println( "  }" );

        }
      }
      out.println();
      // The static block is emitted only when a URI field queued lines into it.
      if( !staticInitializers.isEmpty() )
      {
        out.println( "  static {" );
        for( String staticInitializer : staticInitializers )
        {
          out.println( "    " + staticInitializer );
        }
        out.println( "  }" );
        out.println();
      }
      out.println( "  @SuppressWarnings( {\"UnusedDeclaration\"} )" );
      // Embeds the type data's fingerprint as a long literal, so a change in the schema changes
      // the generated text even when the API does not.
      out.println( "  private static final long FINGERPRINT = " + typeData.getFingerprint() + "L;" );
      out.println();
      out.println( "}" );
    }
    finally
    {
      out.close();
    }
    // Safe to read the buffer only here, because closing the writer in the finally block flushes
    // all pending text into it; the path mirrors the type name, e.g. a.b.C becomes a/b/C.java.
    addFile( schemaDir, null, baos.toByteArray(), typeName.replace( '.', '/' ) + ".java", createdFiles );
  }

  /**
   * Builds Java source that recreates an IType at run time: a class-literal lookup for the generic
   * type, wrapped with getParameterizedType for its first type parameter, applied recursively.
   */
  private String getTypeGetter( IType featureType )
  {
    StringBuilder sb = new StringBuilder();
    IType genericType = featureType;
    IType typeParameter = null;
    if( featureType.isParameterizedType() )
    {
      typeParameter = genericType.getTypeParameters()[0];
      genericType = genericType.getGenericType();
    }

    sb.append( "gw.lang.reflect.TypeSystem.get( " );
    sb.append( getClassName( genericType ) );
    sb.append( ".class )" );

    if( typeParameter != null )
    {
      sb.append( ".getParameterizedType( " );
      sb.append( getTypeGetter( typeParameter ) );
      sb.append( " )" );
    }

    return sb.toString();
  }

  /**
   * Renders the display name and typed parameter list, e.g. bar( gw.internal.schema.a.B x,
   * java.lang.String s ), or bar() with no inner spaces when there are no parameters.
   */
  private String getMethodSignature( IMethodInfo method )
  {
    StringBuilder sb = new StringBuilder();
    sb.append( method.getDisplayName() )
            .append( "(" );
    if( method.getParameters().length > 0 )
    {
      sb.append( " " );
      for( int i = 0; i < method.getParameters().length; i++ )
      {
        IParameterInfo param = method.getParameters()[i];

        if( i > 0 )
        {
          sb.append( ", " );
        }

        // Uses the raw type name, so unlike getClassName it leaves primitives unboxed; only XML
        // types are moved into the mirror package.
        String paramName = param.getFeatureType().getName();
        if( param.getFeatureType() instanceof IXmlType )
        {
          paramName = "gw.internal.schema." + paramName;
        }
        sb.append( paramName )
                .append( " " )
                .append( param.getName() );
      }
      sb.append( " " );
    }
    sb.append( ")" );
    return sb.toString();
  }

  /**
   * Maps a type to the Java source name used in generated code; primitives other than void are
   * boxed first, so int becomes java.lang.Integer.
   */
  private String getClassName( IType propType )
  {
    if( propType.isPrimitive() && !propType.equals( JavaTypes.pVOID() ) )
    {
      propType = TypeSystem.getBoxType( propType );
    }
    // Parameterized types are rebuilt recursively from the generic type and each argument, e.g. a
    // List of an XML type a.B renders its argument as gw.internal.schema.a.B.
    if( propType.isParameterizedType() )
    {
      StringBuilder sb = new StringBuilder();
      sb.append( getClassName( propType.getGenericType() ) );
      sb.append( '<' );
      for( int i = 0; i < propType.getTypeParameters().length; i++ )
      {
        IType paramType = propType.getTypeParameters()[i];
        if( i > 0 )
        {
          sb.append( ", " );
        }
        sb.append( getClassName( paramType ) );
      }
      sb.append( '>' );
      return sb.toString();
    }
    String returnTypeName = propType.getName();
    if( propType instanceof IXmlType )
    {
      returnTypeName = "gw.internal.schema." + returnTypeName;
    }
    else if( propType.getName().equals( "gw.xml.ws.AsyncResponse" ) )
    {
      returnTypeName = "gw.internal.xml.ws.AsyncResponseInternal";
    }
    else if( propType.getName().equals( "gw.xml.ws.WsdlConfig" ) )
    {
      returnTypeName = "gw.internal.xml.ws.IWsdlConfig";
    }
    return returnTypeName;
  }

  @Override
  public String getLongName()
  {
    return "Java Code Generator for XML Schemas";
  }

  @Override
  protected String getShortName()
  {
    return "JavaSchemaCodeGenerator";
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    // Declares the server runlevel the tool requires, as reported to the base class.
    return Runlevel.SHUTDOWN;
  }

  /**
   * Sets the shared flag; this class only stores it and never reads it internally.
   */
  public static void setDidRunTool(boolean didRunTool) {
    _didRunTool = didRunTool;
  }

  public static boolean didRunTool() {
    return _didRunTool;
  }
}
