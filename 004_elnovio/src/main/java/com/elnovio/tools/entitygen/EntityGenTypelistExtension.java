/*
 * Typelist variant for extension codegen info. It renders the typekey constants template instead
 * of the typekey template and exposes the typelist metadata's Java class name as the full parent
 * class name.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.tools.entitygen.schema.TypelistExtensionCodegenInfo;

public class EntityGenTypelistExtension extends EntityGenTypelist {

  private static final String TYPEKEY_CONSTANTS_TEMPLATE = "typekey_constants.gosu";

  public EntityGenTypelistExtension(TypelistNode typelist, TypelistExtensionCodegenInfo codegenInfo) {
    super(typelist, codegenInfo);
  }

  protected String getTemplate() {
    return TYPEKEY_CONSTANTS_TEMPLATE;
  }

  public String getFullParentClassName() {
    return getTypelist().getJavaClassName();
  }

}
