package com.elnovio.commons.entity.external;

import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A base class that provides functionality common to all classes built using the ExternalCode Generator,
 * including properties, methods, constructors, & interfaces.
 */
public abstract class AbstractExternalClass extends AbstractExternalType
        implements IExternalClass
{

  private List<IExternalConstructor> _constructors = new ArrayList<IExternalConstructor>();


  public AbstractExternalClass(IType type)
  {
    super(type);
  }

  /**
   * Gets the constructors for the type, sorted
   */
  public List<IExternalConstructor> getConstructors()
  {
    // Sorts the live list in place and returns it without copying, so callers share and can change
    // the same list.
    Collections.sort(_constructors, ExternalConstructor._COMP);
    return _constructors;
  }

  public final void compile()
      throws IllegalStateException
  {
    // Runs before the compile steps, so a call rejected here adds nothing to the constructor list.
    checkAndSetCompiledStatus();
    compileProperties();
    compileMethods();
    compileConstructors();
    compileInterfaces();
  }

  public boolean isAbstract()
  {
      return getType().isAbstract();
  }

  /**
   * Filters out Object methods
   */
  protected boolean shouldIncludeMethod(IMethodInfo method)
  {
    return !TypeGraph.isObjectMethod(method);
  }

  /**
   * Creates ExternalConstructor objects for each legal constructor of a non-abstract class
   */
  protected void compileConstructors()
  {
    // Abstract types get no constructors, not even the default fallback.
    if (!getType().isAbstract())
    {
      for (IConstructorInfo constructor : getType().getTypeInfo().getConstructors())
      {
        if (ExternalEntityUtil.isLegalConstructor(constructor)) { // filter synthetic constructors, etc.
          addConstructor(new ExternalConstructor(this, constructor));
        }
      }
      // If every constructor was filtered out but the type has only a public no-arg constructor,
      // fall back to a default constructor
      if(getConstructors().size() == 0 && hasOnlyDefaultConstructor(getType())) {
        // Covers a type whose single public no-arg constructor was filtered out as not legal.
        addConstructor(new DefaultExternalConstructor(getName()));
      }
    }
  }


  protected void addConstructor(IExternalConstructor externalConstructor)
  {
    _constructors.add(externalConstructor);
  }

  private boolean hasOnlyDefaultConstructor(IType type) {
    List<? extends IConstructorInfo> constructors = type.getTypeInfo().getConstructors();
    // A null constructor list counts as not having only a default constructor.
    return constructors != null && constructors.size() == 1 &&
            constructors.get(0).getParameters().length == 0 && constructors.get(0).isPublic();
  }

}
