/*
 * Describes an aspect class for code generation: its interface, Impl and adapter names, and the
 * methods the generated code must delegate. Delegated methods come from parsing the aspect
 * interface and, when code is generated for it, its generated StubI interface, both read from the
 * "src" tree through EntityGenDependencies. The list is cached after the first call. addImports
 * relies on that list, so calling it may trigger the parsing.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.tools.entitygen.schema.IEntityCodegenInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

public class EntityGenAspect extends EntityGenClassData {
  public EntityGenAspect( IEntityCodegenInfo codegenInfo ) {
    super( codegenInfo );
  }

  public String getInterfaceName() {
    return ClassName.getRelativeName( getCodegenInfo().getJavaClass() );
  }

  public String getImplName() {
    return getRelativeName() + "Impl";
  }

  public String getAspectName() {
    return getCodegenInfo().getName();
  }

  public String getAspectOwnerName() {
    return ClassName.getRelativeName( getCodegenInfo().getAspectOwner().getJavaClassName() );
  }

  /**
   * "FooBar" gives "_fooBar"; an empty relative name makes charAt throw.
   */
  public String getVarName() {
    String relativeName = getRelativeName();
    return "_" + Character.toLowerCase( relativeName.charAt( 0 ) ) + relativeName.substring( 1 );
  }
  
  public String getAdapter() {
    return getCodegenInfo().getRequires();
  }
  
  public String getAdapterRelativeName() {
    // Strips the package from the adapter class name, e.g. "a.b.Adapter" gives "Adapter".
    return ClassUtils.getShortClassName(getAdapter());
  }

  public EntityGenDelegatedMethod[] getDelegatedMethods() {
    // Computed once; _delegatedMethods is assigned only after parsing succeeds, so a failed parse
    // leaves it null and the next call tries again.
    if( _delegatedMethods == null ) {
      if( isDelegate() ) {
        List<EntityGenDelegatedMethod> methods = new ArrayList<EntityGenDelegatedMethod>();
        try {
          String srcDir = "src";
          String className = getCodegenInfo().getJavaClass();
          // iterate over aspect interface
          IJavaSourceRecord javaSourceRecord = EntityGenDependencies.getParsedClass( className, srcDir );
          IJavaClassRecord javaClass = javaSourceRecord.getClassRecord();
          for( IJavaMethodRecord javaMethod : javaClass.getMethods() ) {
            EntityGenDelegatedMethod dm = new EntityGenDelegatedMethod( javaMethod );
            methods.add( dm );
          }
          // iterate over the generated stub interface
          if( getCodegenInfo().isGenerateCode() ) {
            String pakkage = ClassName.getPackage( className );
            // For the aspect class "com.a.Foo" the generated stub interface is
            // "com.a.gen.FooStubI".
            javaSourceRecord = EntityGenDependencies.getParsedClass( pakkage + ".gen." + ClassName.getRelativeName( className ) + "StubI", srcDir );
            javaClass = javaSourceRecord.getClassRecord();
            for( IJavaMethodRecord javaMethod : javaClass.getMethods() ) {
              EntityGenDelegatedMethod dm = new EntityGenDelegatedMethod( javaMethod );
              methods.add( dm );
            }
          }
        }
        catch( Exception e ) {
          // Any parsing failure is rethrown unchecked, so callers see it as a RuntimeException.
          throw new RuntimeException( e );
        }
        _delegatedMethods = methods.toArray( new EntityGenDelegatedMethod[methods.size()] );
      }
      else {
        // Non-delegating aspects cache an empty array rather than null.
        _delegatedMethods = new EntityGenDelegatedMethod[0];
      }
    }
    return _delegatedMethods;
  }

  public void addImports( List<String> imports ) {
    String aPackage = getPackage();
    String relativeName = getRelativeName();
    // For package "com.a" and name "Foo" this adds "com.a.impl.FooImpl".
    imports.add( aPackage + ".impl." + relativeName + "Impl" );
    imports.add( getFullyQualifiedName() );
    if(hasAdapter()) {
      imports.add( getAdapter());
    }
    EntityGenDelegatedMethod[] delegatedMethods = getDelegatedMethods();
    for( EntityGenDelegatedMethod delegatedMethod : delegatedMethods ) {
      delegatedMethod.addImports( imports, aPackage );
    }
  }

  private EntityGenDelegatedMethod[] _delegatedMethods;
}
