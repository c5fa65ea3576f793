package com.elnovio.commons.entity.external;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.pl.util.Throw;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class representing class files for external Typelist objects.
 */
public class ExternalTypelistClass extends AbstractExternalClass implements IExternalClass {
  /**
   * Filled only by compileMethods, never cleared, so each compile appends another full set of
   * codes.
   */
  private List<ExternalTypelistTypecode> _codes = new ArrayList<ExternalTypelistTypecode>();
  public static final String TYPELIST_TEMPLATE_NAME = "externaltypelist.gosu";
  public static final String TYPELIST_TOKEN = "typelist";
  /**
   * A TreeSet keeps the imports sorted. The set is static and shared by every instance.
   */
  public static final Set<String> TYPELIST_IMPORTS = new TreeSet<String>();

  static {
    TYPELIST_IMPORTS.add("gw.pl.external.typelist.TypeKey");
    TYPELIST_IMPORTS.add("java.util.HashMap");
    TYPELIST_IMPORTS.add("java.util.Map");
  }

  /**
   * Typelists have no properties to compile; the property getters below throw instead.
   */
  @Override
  protected void compileProperties() {
  }

  public ExternalTypelistClass(ITypeList typelist) {
    super(typelist);
  }

  @Override
  public void writeCode() {
    ExternalEntityUtil.getWriter().writeClass(getTemplateName(), getToken(), this);
  }

  @Override
  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(getType().getTypeInfo().getDescription());
  }

  /**
   * @see IExternalClass#getTemplateName()
   */
  @Override
  public String getTemplateName() {
    return TYPELIST_TEMPLATE_NAME;
  }

  /**
   * Get the token used to create filenames and resolve intra-Gosu links.
   */
  @Override
  public String getToken() {
    return TYPELIST_TOKEN;
  }

  /**
   * Returns a list of ExternalTypelistTypecode objects for the Typelist
   *
   * @return a list of the typecodes
   */
  public List<ExternalTypelistTypecode> getTypecodes() {
    return _codes;
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<? extends IExternalMethod> getMethods() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<IExternalMethod> getStaticMethods() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<ExternalProperty> getStaticProperties() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<ExternalProperty> getProperties() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<IExternalTypeRef> getInterfaces() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method isn't used for typelists - it is a stub.
   *
   * @return will throw an exception
   */
  @Override
  public List<IExternalConstructor> getConstructors() {
    throw new UnsupportedOperationException("Unsupported operation");
  }

  /**
   * This method creates the Typelist codes.
   */
  @Override
  protected void compileMethods() {
    constructCodes();
  }

  /**
   * This method doesn't do anything.
   */
  @Override
  protected void compileConstructors() {
  }

  @Override
  protected void checkType(IType type) {
    Throw.illegalArgumentUnless((type instanceof ITypeList) ? null : "Attempted to create an ExternalTypelistClass with a non-typelist type: " + type);
  }

  private void constructCodes() {
    ITypeList type = (ITypeList) this.getType();
    for (Object item : type.getTypeKeys(true)) {
      TypeKey key = (TypeKey) item;
      _codes.add(new ExternalTypelistTypecode(key));
    }
  }
}
