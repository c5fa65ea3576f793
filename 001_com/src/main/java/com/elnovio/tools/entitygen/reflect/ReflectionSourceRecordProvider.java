/*
 * Registered through init, the only way to create one, this provider resolves a class name by
 * loading it and wrapping it as a one-class source record.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.EntityGenDependencies;
import com.elnovio.tools.entitygen.EntityGenSourceRecordProvider;

import java.io.IOException;

public class ReflectionSourceRecordProvider
  implements EntityGenSourceRecordProvider
{

  public static void init()
  {
    EntityGenDependencies.addSourceRecordProvider( new ReflectionSourceRecordProvider() );
  }

  private ReflectionSourceRecordProvider() {}

  @Override
  public ReflectJavaSourceRecord getClass( String klassName )
    throws IOException
  {
    try
    {
      return new ReflectJavaSourceRecord( new ReflectJavaClassRecord( Class.forName( klassName ) ) );
    }
    catch( ClassNotFoundException ignore ) {}
    return null;
  }

}
