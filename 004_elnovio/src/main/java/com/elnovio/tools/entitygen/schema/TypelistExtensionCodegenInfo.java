package com.elnovio.tools.entitygen.schema;

/**
 * TypelistExtensionCodegenInfo is like TypelistCodegenInfo except that every code counts as included.
 */
public class TypelistExtensionCodegenInfo extends TypelistCodegenInfo {

  /**
   * An extension accepts every code, so typecode children are never consulted.
   */
  public boolean includesTypecode(String code) {
    return true;
  }

}
