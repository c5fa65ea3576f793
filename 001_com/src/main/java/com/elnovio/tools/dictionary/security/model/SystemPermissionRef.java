package com.elnovio.tools.dictionary.security.model;

/**
 * A reference from the security dictionary's model to a system permission, by its code.
 */
public class SystemPermissionRef {
  private final String _code;

  public SystemPermissionRef(String code) {
    _code = code;
  }

  public String getCode() {
    return _code;
  }
}
