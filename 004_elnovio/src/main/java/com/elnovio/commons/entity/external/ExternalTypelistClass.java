/*
 * Describes a typelist for export through the externaltypelist.gosu template under the typelist
 * token. compileMethods turns each type key of the typelist into an ExternalTypelistTypecode,
 * while property and constructor compilation do nothing. writeCode then hands this object to the
 * shared writer. The method, property, interface and constructor accessors throw
 * UnsupportedOperationException, so a typelist exposes only its typecodes and description.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.util.Throw;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ExternalTypelistClass extends AbstractExternalClass implements IExternalClass {

  /**
   * Only constructCodes appends to this list and nothing here clears it, so each extra
   * compileMethods call adds another copy of every code.
   */
  private List<ExternalTypelistTypecode> _codes = new ArrayList<ExternalTypelistTypecode>();

  public static final String TYPELIST_TEMPLATE_NAME = "externaltypelist.gosu";
  public static final String TYPELIST_TOKEN = "typelist";
  /**
   * A TreeSet keeps the imports sorted and free of duplicates.
   */
  public static final Set<String> TYPELIST_IMPORTS = new TreeSet<String>();
  
  static {
    TYPELIST_IMPORTS.add("com.elnovio.external.typelist.TypeKey");
    TYPELIST_IMPORTS.add("java.util.HashMap");
    TYPELIST_IMPORTS.add("java.util.Map");
  }

  @Override
  protected void compileProperties() {
    //do nothing.
  }

  public ExternalTypelistClass(ITypeList typelist) {
    super(typelist);
  }

  @Override
  public void writeCode() {
    ExternalEntityUtil.getWriter().writeClass(getTemplateName(), getToken(), this);
  }

  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(getType().getTypeInfo().getDescription());
  }

  public String getTemplateName() {
    return TYPELIST_TEMPLATE_NAME;
  }

  public String getToken() {
    return TYPELIST_TOKEN;
  }

  public List<ExternalTypelistTypecode> getTypecodes() {
    return _codes;
  }

  public List<? extends IExternalMethod> getMethods() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  public List<IExternalMethod> getStaticMethods() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  public List<ExternalProperty> getStaticProperties() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  public List<ExternalProperty> getProperties() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  public List<IExternalTypeRef> getInterfaces() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  public List<IExternalConstructor> getConstructors() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  protected void compileMethods() {
    constructCodes();
  }

  protected void compileConstructors() {
    //do nothing.
  }

  /**
   * Passes a message only when the type is not an ITypeList, which is the type constructCodes
   * later casts to.
   */
  protected void checkType(IType type) {
    Throw.illegalArgumentUnless(type instanceof ITypeList ? null : "Attempted to create an ExternalTypelistClass with a non-typelist type: "+type);
  }

  private void constructCodes() {
    ITypeList type = (ITypeList)getType();
    // getTypeKeys yields untyped elements, so each one is cast to TypeKey; the codes keep the
    // order of that list.
    for (Object object : type.getTypeKeys(true)) {
      TypeKey key = (TypeKey)object;
      _codes.add(new ExternalTypelistTypecode(key));
    }
  }

}
