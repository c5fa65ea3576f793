/*
 * Captures the public surface of one compiled class read through BCEL: its name, whether it is a
 * class or an interface, a one-line description, and its public and protected methods and fields
 * as ScannedFieldOrMethod entries. The constructor fills all state from a JavaClass. diffAgainst
 * then compares that state with another scanned class: it pairs members by map lookup and builds a
 * DiffPublicClass whose children are the sorted per-member diffs. Classes order among themselves
 * by simple name, ignoring case.
 */
package com.elnovio.tools.util.unifieddifftool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

/**
 * A public class, along with its public/protected fields and methods and short description.
 * This class also is capable of diffing itself with a similar ScannedPublicClass and generating a DiffPublicClass
 */
class ScannedPublicClass implements Diffable
{
  protected String _name;
  protected boolean _isClass; // true if it's a class, false if it's an interface
  protected String _shortDesc;
  /**
   * Keying each entry by itself lets diffAgainst look up a member by an equal member of this class
   * and get back the other class's own instance; matching depends on ScannedFieldOrMethod's equals
   * and hashCode.
   */
  protected Map _fieldsAndMethods; // maps ScannedFieldOrMethod to itself

  protected ScannedPublicClass() {}

  protected ScannedPublicClass(JavaClass javaClass)
  {
    _name = javaClass.getClassName();
    _isClass = javaClass.isClass();
    setShortDesc(javaClass);
    setPublicAndProtectedFieldsAndMethods(javaClass);
  }

  /**
   * fully.qualified.package.name.classname
   */
  public String getFullName()
  {
    return _name;
  }

  /**
   * fully.qualified.package.name
   */
  public String getPackageName()
  {
    // A name with no dot yields an empty package: for "Foo", lastDot becomes 0 and substring(0, 0)
    // is "", while "a.b.Foo" gives "a.b".
    int lastDot = _name.lastIndexOf('.');
    if (lastDot == -1)
    {
      lastDot = 0;
    }
    return _name.substring(0, lastDot);
  }

  public String getClassName()
  {
    // With no dot, lastIndexOf gives -1, so substring(0) returns the whole name; "a.b.Foo" gives
    // "Foo".
    int lastDot = _name.lastIndexOf('.');
    return _name.substring(lastDot+1);
  }

  public String getShortDesc()
  {
    return _shortDesc;
  }

  private void setShortDesc(JavaClass javaClass)
  {
    // Uses isInterface rather than _isClass and leaves the package off, e.g. "public interface
    // Foo".
    _shortDesc = "public "+(javaClass.isInterface()?"interface":"class")+" "+getClassName();
  }

  public Map getFieldsAndMethods()
  {
    return _fieldsAndMethods;
  }

  private void setPublicAndProtectedFieldsAndMethods(JavaClass javaClass)
  {
    Method[] methods = javaClass.getMethods();
    _fieldsAndMethods = new HashMap();
    for (int i=0; i<methods.length; i++)
    {
      Method method = methods[i];
      // Only public or protected members are kept, methods before fields, and each entry records
      // this class's full name.
      if (method.isPublic() || method.isProtected())
      {
        ScannedFieldOrMethod scannedMethod = new ScannedFieldOrMethod(method, getFullName());
        _fieldsAndMethods.put(scannedMethod, scannedMethod);
      }
    }
    Field[] fields = javaClass.getFields();
    for (int i=0; i<fields.length; i++)
    {
      Field field = fields[i];
      if (field.isPublic() || field.isProtected())
      {
        ScannedFieldOrMethod scannedField = new ScannedFieldOrMethod(field, getFullName());
        _fieldsAndMethods.put(scannedField, scannedField);
      }
    }
  }

  public int compareTo(Object o)
  {
    // Compares simple names only, ignoring case, so "a.Foo" and "b.foo" rank as equal.
    return getClassName().compareToIgnoreCase(((ScannedPublicClass)o).getClassName());
  }

  public DiffHolder diffAgainst(Diffable otherDiffable)
  {
    DiffPublicClass diffClass = null;
    ScannedPublicClass otherClass = (ScannedPublicClass)otherDiffable;
    Map otherFieldsAndMethods = new HashMap();
    // Works on a copy so that removing matched members below leaves otherClass's own map
    // untouched.
    otherFieldsAndMethods.putAll(otherClass._fieldsAndMethods);
    // A switch between class and interface makes the result differ before any member is checked.
    boolean isSame = (_isClass == otherClass._isClass);
    // When the simple names differ, nothing is compared and null is returned.
    if (getClassName().equals(otherClass.getClassName()))
    {
      List listOfDiffedFieldsAndMethods = new ArrayList();
      for (Iterator iter = _fieldsAndMethods.keySet().iterator(); iter.hasNext();)
      {
        ScannedFieldOrMethod thisScannedFieldOrMethod = (ScannedFieldOrMethod) iter.next();
        
        // Removing the match leaves the copy holding only members found solely in the other class.
        // Example: this {a, b}, other {b, c}: a is reported old, b is diffed, and c is left to be
        // reported new.
        ScannedFieldOrMethod otherScannedFieldOrMethod = (ScannedFieldOrMethod) otherFieldsAndMethods.remove(thisScannedFieldOrMethod);
        if (otherScannedFieldOrMethod == null)
        {
          // The field or method was deleted
          isSame = false;
          listOfDiffedFieldsAndMethods.add(DiffFieldOrMethod.createOldDiffFieldOrMethod(thisScannedFieldOrMethod));
        }
        else
        {
          DiffHolder diffFieldOrMethod = thisScannedFieldOrMethod.diffAgainst(otherScannedFieldOrMethod);
          if (!diffFieldOrMethod.isSame())
          {
            isSame = false;
          }
          listOfDiffedFieldsAndMethods.add(diffFieldOrMethod);
        }
      }
      if (!otherFieldsAndMethods.isEmpty())
      {
        isSame = false;
      }
      for (Iterator iter = otherFieldsAndMethods.values().iterator(); iter.hasNext();)
      {
        ScannedFieldOrMethod otherScannedFieldOrMethod = (ScannedFieldOrMethod) iter.next();
        listOfDiffedFieldsAndMethods.add(DiffFieldOrMethod.createNewDiffFieldOrMethod(otherScannedFieldOrMethod));
      }
      // A differing full name with the same simple name is reported as moved, and this wins over
      // the same and modified cases whatever isSame holds.
      if (!getFullName().equals(otherClass.getFullName()))
      {
        diffClass = DiffPublicClass.createMovedDiffPublicClass(this, otherClass);
      }
      else if (isSame)
      {
        diffClass = DiffPublicClass.createSameDiffPublicClass(otherClass);
      }
      else
      {
        // The flag tells the diff whether the type switched between class and interface.
        diffClass = DiffPublicClass.createModDiffPublicClass(otherClass, _isClass != otherClass._isClass);
      }
      // Children are added in their natural sort order, with old, new and diffed members mixed
      // together.
      Collections.sort(listOfDiffedFieldsAndMethods);
      for (int i=0; i<listOfDiffedFieldsAndMethods.size(); i++)
      {
        diffClass.addChildObject((DiffHolder)listOfDiffedFieldsAndMethods.get(i));
      }
    }
    return diffClass;
  }
}
