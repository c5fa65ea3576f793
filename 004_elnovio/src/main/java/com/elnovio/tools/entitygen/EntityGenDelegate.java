/*
 * Finds the delegate interface named in a metadata node and builds forwarding-method records for
 * it. The interface name is resolved to a parsed class record through EntityGenDependencies,
 * looking only under "src". Each method of that class, and of every interface it implements, is
 * wrapped in an EntityGenDelegatedIFaceMethod. addImports and getDelegatedMethods share the
 * resolved class and the cached method array. The static setters keep a dev home and an app short
 * name that all instances share.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.ImplementsInterfaceNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

public class EntityGenDelegate
{
  /**
   * Metadata node that supplies the delegate interface name; the class reads it but never changes
   * it.
   */
  ImplementsInterfaceNode _delegateData;
  private static String CURRENT_APP;
  private static String DEVHOME;
  private IJavaClassRecord _javaClass;
  private EntityGenDelegatedIFaceMethod[] _methods;

  public EntityGenDelegate( ImplementsInterfaceNode delegateData )
  {
    this._delegateData = delegateData;
  }

  /**
   * Adds the qualified names of the resolved class, its implemented interfaces and the types each
   * delegated method needs. Nothing is added when the interface cannot be resolved. Entries may
   * repeat, because the target is a plain list.
   */
  public void addImports( List<String> imports )
  {
    final IJavaClassRecord javaClass = getJavaClassForDelegateIFace( _delegateData.getIface() );

    if( javaClass != null )
    {
      imports.add( javaClass.getFullyQualifiedName() );
      for( IJavaClassRecord iface : javaClass.getImplementedInterfaces() )
      {
        imports.add( iface.getFullyQualifiedName() );
      }

      // ClassUtils.getPackageName keeps everything before the last dot, so "a.b.IFoo" gives "a.b".
      // Each method uses this package when it decides what to import.
      final String aspectPackage = ClassUtils.getPackageName( _delegateData.getIface() );
      final EntityGenDelegatedMethod[] delegatedMethods = getDelegatedMethods();
      for( EntityGenDelegatedMethod delegatedMethod : delegatedMethods )
      {
        delegatedMethod.addImports( imports, aspectPackage );
      }
    }
  }

  /**
   * Lists the class's own methods first, then each implemented interface's methods, in the order
   * the records return them. Every wrapper gets the resolved class as its specified class, so even
   * inherited methods forward through getDelegateImpl of that class. The array is built on the
   * first call and reused after that, including an empty array when resolution failed.
   */
  public EntityGenDelegatedIFaceMethod[] getDelegatedMethods()
  {
    if( _methods == null )
    {
      final List<EntityGenDelegatedIFaceMethod> methods = new ArrayList<EntityGenDelegatedIFaceMethod>();
      final IJavaClassRecord javaClass = getJavaClassForDelegateIFace( _delegateData.getIface() );
      if( javaClass != null )
      {
        addMethodsForClass(javaClass, javaClass, methods);
        for( IJavaClassRecord iface : javaClass.getImplementedInterfaces() )
        {
          addMethodsForClass(javaClass, iface, methods);
        }
      }
      _methods = methods.toArray( new EntityGenDelegatedIFaceMethod[methods.size()] );
    }
    return _methods;
  }

  private void addMethodsForClass(IJavaClassRecord specifiedClass, IJavaClassRecord javaClass, List<EntityGenDelegatedIFaceMethod> methods )
  {
    for( IJavaMethodRecord javaMethod : javaClass.getMethods() )
    {
      methods.add( new EntityGenDelegatedIFaceMethod(specifiedClass, javaMethod) );
    }
  }

  /**
   * The first successful lookup is stored and returned on every later call, whatever name is
   * passed. A lookup that finds nothing leaves the field null, so the next call tries again.
   */
  IJavaClassRecord getJavaClassForDelegateIFace( String iface )
  {
    if( _javaClass == null )
    {
      final IJavaSourceRecord javaSourceRecord = lookForJavaSourceIn( iface, "src" );
      if( javaSourceRecord != null ) {
        _javaClass = javaSourceRecord.getClassRecord();
      }
    }
    return _javaClass;
  }

  /**
   * Returns null both when no provider knows the class and when reading it throws IOException, so
   * callers cannot tell the two cases apart.
   */
  static IJavaSourceRecord lookForJavaSourceIn( String iface, String srcDir)
  {
    IJavaSourceRecord retVal = null;
    try
    {
      retVal = EntityGenDependencies.getParsedClass( iface, srcDir);
    }
    catch( IOException io )
    {
      // a source that cannot be read is treated as not found
    }
    return retVal;
  }

  /**
   * Static state shared by all instances. It is only stored here and read back through the
   * matching getters.
   */
  public static void setDevHome( String devHome )
  {
    DEVHOME = devHome;
  }

  public static void setAppShortName( String app )
  {
    CURRENT_APP = app;
  }

  public static String getDevHome()
  {
    return DEVHOME;
  }

  public static String getAppShortName()
  {
    return CURRENT_APP;
  }

  public static String getPlatformName() {
    return "platform";
  }
}
