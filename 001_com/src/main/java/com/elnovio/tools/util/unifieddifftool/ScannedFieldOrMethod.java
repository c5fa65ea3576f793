/*
 * Captures one field or method of a scanned class from its BCEL form as plain strings and flags,
 * so that two scans can be compared. The constructor records the name, JVM signature, modifiers
 * and, for fields, the constant value. It then derives an argument-only signature without package
 * names and a readable declaration in _fullDesc. equals and hashCode match on kind, name and that
 * argument signature, while diffAgainst compares name, full signature, modifiers and constant
 * value to choose between an unchanged result and a modified one.
 */
package com.elnovio.tools.util.unifieddifftool;

import gw.lang.reflect.ClassUtil;

import java.lang.reflect.Modifier;

import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.Type;

class ScannedFieldOrMethod implements Diffable
{
  /**
   * _nqSignatureForArgs is empty for fields; _constantValue is null for methods and for fields
   * that have no constant.
   */
  protected String _className;
  protected boolean _isField;
  protected String _name;
  protected String _signature;
  protected String _nqSignatureForArgs;
  protected int _modifiers;
  protected String _constantValue;
  protected String _fullDesc;

  /**
   * Leaves every field unset.
   */
  protected ScannedFieldOrMethod()
  {
  }

  protected ScannedFieldOrMethod(FieldOrMethod javaFieldOrMethod, String className)
  {
    _className = className;
    _isField = javaFieldOrMethod instanceof Field;
    _name = javaFieldOrMethod.getName();
    _signature = javaFieldOrMethod.getSignature();
    // Relies on _isField already being set, because getNonQualifiedSignatureForArgs returns early
    // for fields.
    _nqSignatureForArgs = getNonQualifiedSignatureForArgs(_signature);
    _modifiers = javaFieldOrMethod.getModifiers();
    setConstantValue(javaFieldOrMethod);
    setFullDesc(javaFieldOrMethod, className);
  }

  public String getClassName()
  {
    return _className;
  }

  public boolean isField()
  {
    return _isField;
  }

  public String getName()
  {
    return _name;
  }

  public String getSignature()
  {
    return _signature;
  }

  public String getNqSignatureForArgs()
  {
    return _nqSignatureForArgs;
  }

  public int getModifiers()
  {
    return _modifiers;
  }

  public String getConstantValue()
  {
    return _constantValue;
  }

  public String getFullDesc()
  {
    return _fullDesc;
  }

  /**
   * Compare on name+signature. This forces fields to be grouped together and methods to be grouped together.
   */
  public int compareTo(Object o)
  {
    ScannedFieldOrMethod otherFieldOrMethod = (ScannedFieldOrMethod) o;
    // Fields get the prefix 1 and methods the prefix 2, so fields sort first; e.g. an int field
    // named count gives 1countI. The strings are compared ignoring case.
    String nameA = (_isField ? "1" : "2") + getName() + getSignature();
    String nameB = (otherFieldOrMethod._isField ? "1" : "2") + otherFieldOrMethod.getName() + otherFieldOrMethod.getSignature();
    return nameA.compareToIgnoreCase(nameB);
  }

  /**
   * We only care about the signature of the arguments to a method,
   * not the signature of the return type.
   * This also needs to strip out the fully-qualified package name
   * for a var, leaving just the class name.
   *
   * @param signature - The old signature that contains the arguments
   * @return A new signature where the signature for the arguments is non-qualified.
   */
  protected String getNonQualifiedSignatureForArgs(String signature)
  {
    boolean first = true;

    // a field will not have a signature for its args
    if (isField())
    {
      return "";
    }

    StringBuilder nqParamSignature = new StringBuilder();
    // E.g. (Ljava/lang/String;I)V yields the argument signatures Ljava/lang/String; and I; cutting
    // after the last slash gives String; and I, so the result is String;I. The return type never
    // takes part.
    Type[] argTypes = Type.getArgumentTypes(signature);
    for (int i = 0; i < argTypes.length; i++)
    {
      String arg = argTypes[i].getSignature();
      // With no slash, lastIndexOf gives -1 and the whole signature is kept.
      int index = arg.lastIndexOf('/');
      nqParamSignature.append(arg.substring(index + 1));
    }

    return nqParamSignature.toString();
  }

  private void setConstantValue(FieldOrMethod javaFieldOrMethod)
  {
    _constantValue = null;
    if (javaFieldOrMethod instanceof Field)
    {
      final ConstantValue constantValue = ((Field) javaFieldOrMethod).getConstantValue();
      // Stores BCEL's text form of the ConstantValue attribute, or null when the field has none.
      _constantValue = constantValue == null ? null : constantValue.toString();
    }
  }

  private String getTypeString(Type type)
  {
    if (type == null)
    {
      return "";
    }
    return type.toString();
  }

  private String getMethodName(Method method, String className)
  {
    String methodName = method.getName();
    // Constructors appear in bytecode as <init>; they are shown under the class's simple name
    // instead.
    if (methodName.equals("<init>"))
    {
      return ClassUtil.getNameNoPackage(className);
    }
    else
    {
      return methodName.toString();
    }
  }

  public String getModifierString()
  {
    // In a method's class-file flags, the bridge and varargs bits share values with volatile and
    // transient, so they are masked out to keep Modifier.toString from printing those words. A
    // trailing space is always added, even when no modifier is set.
    int modifiers = _isField ? _modifiers : _modifiers & ~(Modifier.VOLATILE | Modifier.TRANSIENT);
    return Modifier.toString(modifiers) + " ";
  }

  /**
   * Equality ignores return type, modifiers, constant value and owning class, so a method whose
   * return type changed still equals its old form; hashCode uses the same three fields.
   */
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof ScannedFieldOrMethod))
    {
      return false;
    }

    final ScannedFieldOrMethod scannedFieldOrMethod = (ScannedFieldOrMethod) o;

    if (_isField != scannedFieldOrMethod._isField)
    {
      return false;
    }
    if (_name != null ? !_name.equals(scannedFieldOrMethod._name) : scannedFieldOrMethod._name != null)
    {
      return false;
    }
    if (_nqSignatureForArgs != null ? !_nqSignatureForArgs.equals(scannedFieldOrMethod._nqSignatureForArgs) : scannedFieldOrMethod._nqSignatureForArgs != null)
    {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    int result;
    result = (_isField ? 1 : 0);
    result = 29 * result + (_name != null ? _name.hashCode() : 0);
    result = 29 * result + (_nqSignatureForArgs != null ? _nqSignatureForArgs.hashCode() : 0);
    return result;
  }

  /**
   * Builds e.g. "public static final int MAX = 10" for a field, or "public void Foo(int p0,
   * java.lang.String p1)" for a constructor of Foo; a field without a constant ends in "= null".
   */
  private void setFullDesc(FieldOrMethod javaFieldOrMethod, String className)
  {
    StringBuilder desc = new StringBuilder();
    desc.append(getModifierString());
    if (javaFieldOrMethod instanceof Field)
    {
      Field javaField = (Field) javaFieldOrMethod;
      desc.append(getTypeString(javaField.getType()));
      desc.append(" ");
      desc.append(javaField.getName());
      desc.append(" = ");
      desc.append(_constantValue);
    }
    else
    {
      Method javaMethod = (Method) javaFieldOrMethod;
      desc.append(getTypeString(javaMethod.getReturnType()));
      desc.append(" ");
      desc.append(getMethodName(javaMethod, className));
      desc.append("(");
      Type[] argumentTypes = javaMethod.getArgumentTypes();
      for (int i = 0; i < argumentTypes.length; i++)
      {
        if (i > 0)
        {
          desc.append(", ");
        }
        desc.append(getTypeString(argumentTypes[i]));
        desc.append(" ");
        desc.append("p" + i); // no argument names available
      }
      desc.append(")");
    }
    _fullDesc = desc.toString();
  }

  private String getCompareString()
  {
    // Joins name, full signature, modifiers and constant value, e.g. name size, signature ()I,
    // modifiers 1 and no constant give size)()I1=null.
    return getName() + ")" + getSignature() + getModifiers() + "=" + getConstantValue();
  }

  /**
   * Returns null when the names differ and both sides are the same kind, so members should be
   * paired by name before this call. Otherwise equal compare strings give a same result and any
   * difference gives a modified result.
   */
  @Override
  public DiffHolder diffAgainst(Diffable otherDiffable)
  {
    DiffFieldOrMethod diff = null;
    final ScannedFieldOrMethod otherFieldOrMethod = (ScannedFieldOrMethod) otherDiffable;
    if (getName().equals(otherFieldOrMethod.getName()) || isField() != otherFieldOrMethod.isField())
    {
      // either names match (probably not equal) or field/method mismatch ==> some modification made
      final String compareStringA = getCompareString();
      final String compareStringB = otherFieldOrMethod.getCompareString();
      int comp = compareStringA.compareTo(compareStringB);
      if (comp == 0)
      {
        // equality based also on signature, modifier, and value !
        diff = DiffFieldOrMethod.createSameDiffFieldOrMethod(otherFieldOrMethod);
      }
      else
      {
        diff = DiffFieldOrMethod.createModDiffFieldOrMethod(this, otherFieldOrMethod);
      }
    }
    return diff;
  }
}
