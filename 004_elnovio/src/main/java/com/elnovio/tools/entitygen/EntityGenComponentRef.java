/*
 * Wraps an entity's component reference for code generation, deriving its field, interface and
 * Impl names. The flatten flag chooses between exposing the component's columns and exposing the
 * component itself, never both.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.ComponentRefNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import java.util.List;

public class EntityGenComponentRef {
  private ComponentRefNode _ref;

  public EntityGenComponentRef( ComponentRefNode ref ) {
    _ref = ref;
  }

  public String getVarName() {
    // "Address" gives "_address".
    return "_" + Character.toLowerCase( _ref.getName().charAt( 0 ) ) + _ref.getName().substring( 1 );
  }

  public String getName() {
    return _ref.getName();
  }

  public String getInterfaceName() {
    return _ref.getRef();
  }

  public String getImplName() {
    return getInterfaceName() + "Impl";
  }

  public boolean isExposeColumns() {
    return _ref.isFlatten();
  }

  public boolean isExposeComponent() {
    return !_ref.isFlatten();
  }

  public void addImports( List<String> imports ) {
    // Resolves the referenced entity by name through MetadataLoader; for class "com.x.Addr" the
    // import "com.x.Addr" is always added and "com.x.impl.AddrImpl" only when code is generated
    // for it.
    EntityNodeBase component = MetadataLoader.getInstance().getEntity( _ref.getRef() );
    String className = component.getJavaClassName();
    String aPackage = ClassName.getPackage( className );
    String relativeName = ClassName.getRelativeName( className );
    if( component.isGenerateCode() ) {
      imports.add( new ClassName( aPackage + ".impl." + relativeName + "Impl" ).getImportName() );
    }
    imports.add( new ClassName( aPackage + "." + relativeName ).getImportName() );
  }
}
