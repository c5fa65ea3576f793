/*
 * Wraps one ReflectJavaClassRecord as a source record whose class list is an immutable singleton
 * list holding exactly that record.
 */
package com.elnovio.tools.entitygen.reflect;

import com.elnovio.tools.entitygen.IJavaSourceRecord;

import java.util.Collections;
import java.util.List;

public class ReflectJavaSourceRecord implements IJavaSourceRecord
{
  private ReflectJavaClassRecord _class;

  public ReflectJavaSourceRecord( ReflectJavaClassRecord klass )
  {
    _class = klass;
  }

  @Override
  public List<ReflectJavaClassRecord> getClassRecords()
  {
    return Collections.singletonList( getClassRecord() );
  }

  @Override
  public ReflectJavaClassRecord getClassRecord()
  {
    return _class;
  }

}
