/*
 * A warning about a class, with text "className:message", e.g. "Foo:no docs".
 */
package com.elnovio.tools.codegen.api;

public class TypeInfoClassWarning extends TypeInfoWarning
{
  public TypeInfoClassWarning(String className, String message)
  {
    super(className+":"+message);
  }
}
