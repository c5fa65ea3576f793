/*
 * Hand-written generator for PluginRegistry, selected by generateTypes in place of the generic
 * generators. It renders a fixed template and exposes exactly three registry methods instead of
 * reflecting every member.
 */
package com.elnovio.commons.entity.external;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.PluginRegistry;

import java.util.Arrays;
import java.util.List;

public class ExternalPluginRegistry extends AbstractExternalType {

  private final static String TEMPLATE_NAME = "externalpluginregistry.gosu";
  private final static String TOKEN_NAME = "pluginregistry";

  public ExternalPluginRegistry() {
    super(TypeSystem.get(PluginRegistry.class));
  }

  /**
   * PluginRegistry has to be exported even though it is not a legal external type, so the base
   * class's check is disabled here.
   */
  protected void checkType(IType type) {
    //no-op, allow a non-legal type here
  }

  @Override
  public String getTemplateName() {
    return TEMPLATE_NAME;
  }

  @Override
  public String getToken() {
    return TOKEN_NAME;
  }

  public List<? extends IExternalMethod> getMethods() {
    IType pluginRegistryType = getType();
    // A new list is built on each call. None of the names get the "_Method" suffix, and getPlugin
    // alone passes false for raw-only parameter types, so its Class parameter keeps its generic
    // form.
    return Arrays.asList(
        new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPluginRegistry"), false),
        new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPlugin", IJavaType.CLASS), false, false),
        new ExternalMethod(pluginRegistryType.getTypeInfo().getMethod("getPluginByName", IJavaType.STRING), false)
    );
  }
}
