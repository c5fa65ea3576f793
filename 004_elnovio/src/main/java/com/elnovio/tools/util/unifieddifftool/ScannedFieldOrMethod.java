/*
 * Holds the comparable parts of one class-file field or method read with BCEL: its kind, name, raw
 * signature, argument types with packages stripped, modifiers, constant value and a Java-like
 * description. The BCEL constructor fills every field from a FieldOrMethod; the no-argument
 * constructor leaves them for subclasses to set. equals and hashCode match members by kind, name
 * and stripped argument types, and compareTo sorts fields before methods. diffAgainst compares a
 * fuller string of name, signature, modifiers and constant to produce a same or modified
 * DiffFieldOrMethod.
 */
package com.elnovio.tools.util.unifieddifftool;

import gw.lang.reflect.ClassUtil;

import java.lang.reflect.Modifier;

import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.FieldOrMethod;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.Type;

/**
 *   Basically a wrapper around FieldOrMethod, which is been added for some shared code, particularly for constructor.
 * and getFullDesc methods. Note that it's not a subclass of FieldOrMethod.
 */
class ScannedFieldOrMethod
    implements Diffable
{

  protected String _className;
  protected boolean _isField;
  protected String _name;
  protected String _signature;
  /**
   * Argument types with package prefixes removed and joined without separators; empty for fields.
   * Used together with _name and _isField by equals and hashCode.
   */
  protected String _nqSignatureForArgs;
  protected int _modifiers;
  /**
   * The field's constant attribute as BCEL renders it, or null for methods and for fields without
   * one.
   */
  protected String _constantValue;
  protected String _fullDesc;

  /**
   *  Constructor for subclasses that initialize the fields themselves
   */
  protected ScannedFieldOrMethod(){}

  /**
   * Order matters: _isField must be set before getNonQualifiedSignatureForArgs, which reads it.
   * _isField, _modifiers and _constantValue must be set before setFullDesc, which reads all three.
   */
  protected ScannedFieldOrMethod( FieldOrMethod javaFieldOrMethod, String className )
  {
    _className = className;
    _isField = javaFieldOrMethod instanceof Field;
    _name = javaFieldOrMethod.getName();
    _signature = javaFieldOrMethod.getSignature();
    _nqSignatureForArgs = getNonQualifiedSignatureForArgs( _signature );
    _modifiers = javaFieldOrMethod.getModifiers();
    setConstantValue( javaFieldOrMethod );
    setFullDesc( javaFieldOrMethod, className );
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

  @Override
  public int compareTo( Object o )
  {
    ScannedFieldOrMethod otherFieldOrMethod = ( ScannedFieldOrMethod ) o;
    // The prefix 1 for fields and 2 for methods puts every field before every method; within each
    // kind, it sorts by name then signature, ignoring case, e.g. field size (1size...) sorts
    // before method add (2add...).
    String nameA = ( _isField ? "1" : "2" ) +  getName() + getSignature();
    String nameB = ( otherFieldOrMethod._isField ? "1" : "2" ) + otherFieldOrMethod.getName() + otherFieldOrMethod.getSignature();
    return nameA.compareToIgnoreCase( nameB );
  }

  protected String getNonQualifiedSignatureForArgs(String signature)
  {
    boolean first = true;
    //strip off the return type
    //the signature lists the arguments as the first
    //array elements
    if( isField() )
    {
      return "";
    }
    StringBuffer nqParamSignature = new StringBuffer();
    // Example: (Ljava/lang/String;I)V yields argument signatures Ljava/lang/String; and I; keeping
    // the text after the last slash gives String; and I, so the result is String;I.
    org.apache.bcel.generic.Type[] argTypes = org.apache.bcel.generic.Type.getArgumentTypes( signature );
    for( int i = 0; i < argTypes.length; i++ )
    {
      String arg = argTypes[ i ].getSignature();
      int index = arg.lastIndexOf( '/' );
      nqParamSignature.append( arg.substring( index + 1 ) );
    }
    return nqParamSignature.toString();
  }

  private void setConstantValue( FieldOrMethod javaFieldOrMethod )
  {
    _constantValue = null;
    if( javaFieldOrMethod instanceof Field )
    {
        ConstantValue constantValue = ( ( Field ) javaFieldOrMethod ).getConstantValue();
        _constantValue = constantValue == null ? null : constantValue.toString();
    }
  }

  private String getTypeString( org.apache.bcel.generic.Type type )
  {
      if( type == null )
      {
          return "";
      }
      return type.toString();
  }

  private String getMethodName( Method method, String className )
  {
      String methodName = method.getName();
      if( methodName.equals( "<init>" ) )
      {
          methodName = ClassUtil.getNameNoPackage( className );
      }
      return methodName.toString();
  }

  public String getModifierString()
  {
      // In a method's class-file flags, the bits shared with volatile and transient mean bridge
      // and varargs. They are cleared so Modifier.toString does not print those words. A trailing
      // space is appended for the description that follows.
      int modifiers = _isField ? _modifiers : _modifiers & ~( Modifier.VOLATILE | Modifier.TRANSIENT );
      return Modifier.toString( modifiers ) + " ";
  }

  @Override
  public boolean equals( Object o )
  {
      if( this == o )
      {
          return true;
      }
      if( !( o instanceof ScannedFieldOrMethod ) )
      {
          return false;
      }

      ScannedFieldOrMethod scannedFieldOrMethod = ( ScannedFieldOrMethod ) o;

      // Equality ignores modifiers, return type, constant value and argument packages, so members
      // differing only in those still match; hashCode uses the same three fields to stay
      // consistent with equals.
      if( _isField != scannedFieldOrMethod._isField )
      {
          return false;
      }
      if( _name != null ? !_name.equals( scannedFieldOrMethod._name ) : scannedFieldOrMethod._name != null )
      {
          return false;
      }
      if( _nqSignatureForArgs != null ? !_nqSignatureForArgs.equals( scannedFieldOrMethod._nqSignatureForArgs ) : scannedFieldOrMethod._nqSignatureForArgs != null )
      {
          return false;
      }

      return true;
  }

  @Override
  public int hashCode()
  {
      int result;
      result = ( _isField ? 1 : 0 );
      result = 29 * result + ( _name != null ? _name.hashCode() : 0 );
      result = 29 * result + ( _nqSignatureForArgs != null ? _nqSignatureForArgs.hashCode() : 0 );
      return result;
  }

  private void setFullDesc( FieldOrMethod javaFieldOrMethod, String className )
  {
      StringBuffer desc = new StringBuffer();
      desc.append( getModifierString() );

      if( javaFieldOrMethod instanceof Field )
      {
          Field javaField = ( Field ) javaFieldOrMethod;
          desc.append( getTypeString( javaField.getType() ) );
          desc.append( " " );
          desc.append( javaField.getName() );
          desc.append( " = ");
          // A field with no constant prints as = null, because _constantValue is null then.
          desc.append( _constantValue );
      }
      else
      {
          Method javaMethod = ( Method ) javaFieldOrMethod;
          desc.append( getTypeString( javaMethod.getReturnType() ) );
          desc.append( " " );
          // A method renders like public int size(java.lang.String p0, int p1): parameter names
          // are p plus the index, and a constructor shows the class name that getMethodName
          // substitutes for <init>.
          desc.append( getMethodName( javaMethod, className ) );
          desc.append( "(" );
          org.apache.bcel.generic.Type[] argumentTypes = javaMethod.getArgumentTypes();
          for( int i = 0; i < argumentTypes.length; i++ )
          {
              if( i > 0 ) {
                desc.append( ", " );
              }
              desc.append( getTypeString( argumentTypes[ i ] ) );
              desc.append( " " );
              desc.append( "p" + i );
          }
          desc.append( ")" );
      }
      _fullDesc = desc.toString();
  }


  // Combines name, signature, modifiers and constant value; any difference in these marks a change
  private String getCompareString()
  {
    // Example: a public method foo with signature ()V and no constant gives foo)()V1=null, since
    // modifiers append as a decimal int; any change in name, full signature, modifiers or constant
    // makes the two strings differ.
    return getName() + ")" + getSignature() + getModifiers() + "=" + getConstantValue();
  }


  @Override
  public DiffHolder diffAgainst( Diffable otherDiffable )
  {
    DiffFieldOrMethod diff = null;
    ScannedFieldOrMethod otherFieldOrMethod = ( ScannedFieldOrMethod ) otherDiffable;
    // Returns null when the names differ and both members are the same kind; otherwise the compare
    // strings decide between a same diff wrapping the argument and a modified diff built from this
    // and then the argument.
    if( getName().equals( otherFieldOrMethod.getName() ) || this.isField() != otherFieldOrMethod.isField() )
    {
      String compareStringA = getCompareString();
      String compareStringB = otherFieldOrMethod.getCompareString();
      int comp = compareStringA.compareTo(compareStringB);
      if( comp == 0 )
      {
        diff = DiffFieldOrMethod.createSameDiffFieldOrMethod( otherFieldOrMethod );
      }
      else
      {
        diff = DiffFieldOrMethod.createModDiffFieldOrMethod( this, otherFieldOrMethod );
      }
    }
    return diff;
  }

}
