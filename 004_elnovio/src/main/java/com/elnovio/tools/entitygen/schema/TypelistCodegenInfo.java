/*
 * Reads a typelist's name and javaClass attributes, reports the one file it was defined in, and
 * checks whether a code matches any typecode child.
 */
package com.elnovio.tools.entitygen.schema;

import java.util.Collections;
import java.util.List;

public class TypelistCodegenInfo extends CodeUnitDef implements ITypelistCodegenInfo {

  private static final String NAME_ATTRIBUTE = "name";
  private static final String JAVA_CLASS_ATTRIBUTE = "javaClass";

  public String getJavaClass() {
    return getAttributeValue(JAVA_CLASS_ATTRIBUTE);
  }

  public String getName() {
    return getAttributeValue(NAME_ATTRIBUTE);
  }

  public List<String> getDefinitionFiles() {
    return Collections.singletonList(getLocation().getFile().getName());
  }

  /**
   * Scans typecode children in order, stopping at the first exact, case-sensitive match; no
   * children yields false.
   */
  public boolean includesTypecode(String code) {
    for (TypecodeCodegenInfo typecode : getChildList(TypecodeCodegenInfo.class)) {
      if (code.equals(typecode.getCode())) {
        return true;
      }
    }
    return false;
  }
}
