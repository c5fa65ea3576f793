/*
 * Wraps a typecode node for code generation and passes through its code, name, priority and
 * retired flag; instances order by code, and the constant name prefixes the upper-cased code with
 * "TC_".
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;

public class EntityGenTypecode implements Comparable<EntityGenTypecode> {

  private TypecodeNode _typecode;

  public EntityGenTypecode(TypecodeNode typecode) {
    _typecode = typecode;
  }

  public String getCode() {
    return _typecode.getCode();
  }

  public Integer getPriority() {
    return _typecode.getPriority();
  }

  public boolean isRetired() {
    return _typecode.isRetired();
  }

  public String getName() {
    return _typecode.getName();
  }

  /**
   * Uses case-sensitive String ordering, so "Zeta" sorts before "alpha".
   */
  public int compareTo(EntityGenTypecode o) {
    return getCode().compareTo(o.getCode());
  }

  public String getVariableName () {
    return "TC_" + getCode().toUpperCase();
  }
}
