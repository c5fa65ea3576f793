/*
 * Describes a reflected type by its element class name plus a separate array dimension count, so
 * String[][] yields java.lang.String and 2.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.IJavaTypeRecord;

public class ReflectJavaTypeRecord
  implements IJavaTypeRecord
{
  private Class _class;

  public ReflectJavaTypeRecord( Class klass )
  {
    _class = klass;
  }

  @Override
  public String getFullyQualifiedClassNameToImport( String packageOfAspect )
  {
    // The package argument is not used; the import name is the element class name.
    return getValue();
  }

  @Override
  public String getValue()
  {
    return getValue( _class );
  }

  private static String getValue( Class klass )
  {
    if( klass.isArray() )
    {
      // Recurses through component types down to a non-array class, e.g. int[] gives int.
      return getValue( klass.getComponentType() );
    }
    return klass.getName();
  }

  @Override
  public int getDimensions()
  {
    int dimensions = 0;
    Class klass = _class;
    while( klass.isArray() )
    {
      dimensions++;
      klass = klass.getComponentType();
    }
    return dimensions;
  }

}
