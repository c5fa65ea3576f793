/*
 * Holds a warning message fixed at construction and returns it from toString.
 */
package com.elnovio.tools.codegen.api;

public class TypeInfoWarning
{
  private String _message;

  public TypeInfoWarning(String message)
  {
    _message = message;
  }

  @Override
  public String toString()
  {
    return _message;
  }

}
