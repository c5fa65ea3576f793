/*
 * Represents a parameter by its reflected type alone, so parameters carry no name and order among
 * themselves by type simple name.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.AbstractJavaParameterRecord;

public class ReflectJavaParameterRecord
  extends AbstractJavaParameterRecord
  implements Comparable<ReflectJavaParameterRecord>
{
  private final Class _paramClass;

  public ReflectJavaParameterRecord( Class paramClass )
  {
    _paramClass = paramClass;
  }

  @Override
  public ReflectJavaTypeRecord getType()
  {
    return new ReflectJavaTypeRecord( _paramClass );
  }

  @Override
  public boolean isVarArgs()
  {
    return _paramClass.isArray();
  }

  @Override
  public int compareTo( ReflectJavaParameterRecord that )
  {
    // Only simple names are compared, so com.a.Foo and com.b.Foo compare as equal.
    return _paramClass.getSimpleName().compareTo( that._paramClass.getSimpleName() );
  }
}
