/*
 * Turns a parsed method record into source text for a public forwarding method, and collects the
 * imports that text relies on. getMethodDecl writes the signature with simple type names. getText
 * adds a single delegating call, and getMethodClosure closes the brace. Because the text uses
 * unqualified names, addImports gathers their qualified forms for the enclosing file.
 */
package com.elnovio.tools.entitygen;

import java.util.List;

public class EntityGenDelegatedMethod
{
  protected IJavaMethodRecord _method;

  /**
   * Appends one "[]" per dimension: ("int", 2) gives "int[][]", and zero dimensions return the
   * name unchanged.
   */
  private static String addArrayBrackets( String baseType, int dimensions )
  {
    for( int i = 0; i < dimensions; i++ )
      baseType += "[]";
    return baseType;
  }

  /**
   * Keeps only what follows the last dot, then adds the array brackets: "java.util.Map" with one
   * dimension becomes "Map[]".
   */
  private static String getTypeName( IJavaTypeRecord type )
  {
    String value = type.getValue();
    final int index = value.lastIndexOf( "." );
    if( index == -1 )
      return addArrayBrackets( value, type.getDimensions() );
    else
      return addArrayBrackets( value.substring( index + 1 ), type.getDimensions() );
  }

  /**
   * Adds the import name only when it contains a dot and is not "java.lang." plus the simple type
   * name. Dotless names and java.lang types such as String are therefore skipped. This method does
   * not filter out duplicates.
   */
  private static void handleTypeForImport(IJavaTypeRecord type, String packageOfAspect, List imports)
  {
    final String fullyQualifiedClassToImport = type.getFullyQualifiedClassNameToImport(packageOfAspect);
    boolean doImport = fullyQualifiedClassToImport.indexOf(".") != -1;
    if(doImport)
    {
      doImport = !fullyQualifiedClassToImport.equals("java.lang." + getTypeName(type));
      if( doImport )
      {
        imports.add( fullyQualifiedClassToImport );
      }
    }
  }

  public EntityGenDelegatedMethod( IJavaMethodRecord method )
  {
    this._method = method;
  }

  /**
   * Visits the return type, then each parameter type, then each declared exception, so the imports
   * come out in that order.
   */
  public void addImports( List imports, String packageOfAspect )
  {
    final IJavaTypeRecord returnType = this._method.getReturnType();
    handleTypeForImport( returnType, packageOfAspect, imports );

    for( IJavaParameterRecord param : this._method.getParameters() )
    {
      IJavaTypeRecord paramType = param.getType();
      handleTypeForImport( paramType, packageOfAspect, imports );
    }

    for( IJavaTypeRecord record : this._method.getExceptions() )
    {
      handleTypeForImport( record, packageOfAspect, imports );
    }
  }

  /**
   * With varName "Address" and a non-void method getCity(), the body reads "return
   * getAddressDelegate().getCity();". Arguments are passed on by parameter name in declaration
   * order.
   */
  public String getText( String varName ) {
        StringBuilder sb = new StringBuilder();

        List<? extends IJavaParameterRecord> parameters = getMethodDecl( sb );

        sb.append( "    " );
        if( !"void".equals( this._method.getReturnType().getValue() ) )
          sb.append( "return " );
        sb.append( "get" ).append( varName ).append( "Delegate()." ).append( this._method.getName() ).append( "(" );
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

  protected void getMethodClosure( StringBuilder sb )
  {
    sb.append( "  }" );
  }

  /**
   * Writes "public <Type> <name>(<Type> p, ...)", adds a throws clause only when exceptions exist,
   * and ends with " {" and a newline. It returns the parameter list so getText can reuse it for
   * the call arguments.
   */
  protected List<? extends IJavaParameterRecord> getMethodDecl( StringBuilder sb )
  {
    sb.append( "public " ).append( getTypeName( this._method.getReturnType() ) ).append( " " ).append( this._method.getName() ).append( "(" );
    List<? extends IJavaParameterRecord> parameters = this._method.getParameters();
    for( int i = 0; i < parameters.size(); i++ ) {
        if( i > 0 )
          sb.append( ", " );
        IJavaParameterRecord parameter = parameters.get( i );
        sb.append( getTypeName( parameter.getType() ) );
        sb.append( " " );
        sb.append( parameter.getName() );
    }
    sb.append( ")" );
    List<IJavaTypeRecord> exceptions = this._method.getExceptions();
    if( !exceptions.isEmpty() ) {
      sb.append( " throws " );
      for( int i = 0; i < exceptions.size(); i++ ) {
        if( i != 0 )
          sb.append( ", " );
        IJavaTypeRecord record = exceptions.get( i );
        sb.append( getTypeName( record ) );
      }
    }
    sb.append( " {\n" );
    return parameters;
  }

  }
