/*
 * Adapts a loaded Class to the entity generator's class record, exposing its names, its declared
 * methods as ReflectJavaMethodRecord objects and its direct interfaces as further class records.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.AbstractJavaClassRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectJavaClassRecord
  extends AbstractJavaClassRecord<ReflectJavaMethodRecord>
{
  private Class _class;

  public ReflectJavaClassRecord( Class klass )
  {
    _class = klass;
  }

  @Override
  public String getSimpleName()
  {
    return _class.getSimpleName();
  }

  @Override
  public String getFullyQualifiedName()
  {
    return _class.getName();
  }

  @Override
  protected List<ReflectJavaMethodRecord> getRawListOfMethods()
  {
    List<ReflectJavaMethodRecord> methods = new ArrayList<>();
    // getDeclaredMethods includes non-public methods but not inherited ones, and its order is
    // unspecified.
    for( Method method : _class.getDeclaredMethods() )
    {
      methods.add( new ReflectJavaMethodRecord( method ) );
    }
    return methods;
  }

  @Override
  public List<ReflectJavaClassRecord> getImplementedInterfaces()
  {
    List<ReflectJavaClassRecord> ifaces = new ArrayList<>();
    // Only directly implemented interfaces are returned, and each call builds a new list of new
    // records.
    for( Class iface : _class.getInterfaces() )
    {
      ifaces.add( new ReflectJavaClassRecord( iface ) );
    }
    return ifaces;
  }

}
