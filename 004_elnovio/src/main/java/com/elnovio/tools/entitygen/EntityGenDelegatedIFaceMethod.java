/*
 * Builds the source text of one delegated interface method. The body forwards to getDelegateImpl
 * of the class chosen by the caller, not of the type that declares the method.
 */
package com.elnovio.tools.entitygen;

import java.util.List;

public class EntityGenDelegatedIFaceMethod extends EntityGenDelegatedMethod
{
  private IJavaClassRecord _specifiedClass;

  public EntityGenDelegatedIFaceMethod( IJavaClassRecord specifiedClass, IJavaMethodRecord method )
  {
    super( method );
    _specifiedClass = specifiedClass;
  }

  /**
   * For a method int size() with specified class Foo, the text is the declaration from
   * getMethodDecl, then "    return getDelegateImpl(Foo.class).size();" and the closing brace.
   * Void methods leave out "return ".
   */
  public String getText() {
        StringBuilder sb = new StringBuilder();

        getMethodDecl( sb );

        sb.append( "    " );
        if( !"void".equals( this._method.getReturnType().getValue() ) )
          sb.append( "return " );
        sb.append( "getDelegateImpl(" )
          .append(_specifiedClass.getSimpleName())
          .append(".class).")
          .append(_method.getName())
          .append("(");

        List<? extends IJavaParameterRecord> parameters = this._method.getParameters();
        for( int i = 0; i < parameters.size(); i++ ) {
            if( i > 0 )
              sb.append( ", " );
            IJavaParameterRecord parameter = parameters.get( i );
            sb.append( parameter.getName() );
        }
        sb.append( ");\n" );
        getMethodClosure( sb );
        return sb.toString();
    }
}
