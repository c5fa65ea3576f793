/*
 * Describes PluginRegistry so the externalpluginregistry.gosu template can render it. The
 * constructor always supplies the PluginRegistry type, and getMethods exposes a fixed set of three
 * of its methods, not every method on that type.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.plugin.PluginRegistry;

import java.util.Arrays;
import java.util.List;

public class ExternalPluginRegistry extends AbstractExternalType {
  private static final String TEMPLATE_NAME = "externalpluginregistry.gosu";
  private static final String TOKEN_NAME = "pluginregistry";

  public ExternalPluginRegistry() {
    super(TypeSystem.get(PluginRegistry.class));
  }

  /**
   * Any type is accepted because the constructor only ever passes PluginRegistry.
   */
  @Override
  protected void checkType(IType type) {
    // no check needed ... assume that it will be correct
  }


  @Override
  public String getTemplateName() {
    return TEMPLATE_NAME;
  }

  @Override
  public String getToken() {
    return TOKEN_NAME;
  }

  @Override
  public List<? extends IExternalMethod> getMethods() {
    IType pluginRegistryType = getType();
    // Each method is found by name and parameter types. getPlugin is matched by its single Class
    // parameter and getPluginByName by a single String parameter, so overloads with other
    // signatures are never picked.
    return Arrays.asList(
      new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPluginRegistry"), false),
      new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPlugin", new IType[]{JavaTypes.CLASS()}), false, false),
      new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPluginByName", new IType[]{JavaTypes.STRING()}), false)
    );
  }

}
