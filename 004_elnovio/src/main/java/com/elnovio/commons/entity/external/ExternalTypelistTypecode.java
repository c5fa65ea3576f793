/*
 * Exposes one typelist type key to the export template in three forms: its raw code, a description
 * reformatted by ExternalEntityUtil.convertJavaDoc, and an upper-case constant name made into a
 * legal Java identifier.
 */
package com.elnovio.commons.entity.external;

import gw.entity.TypeKey;

public class ExternalTypelistTypecode {

  TypeKey _typekey;

  public ExternalTypelistTypecode(TypeKey typekey) {
    _typekey = typekey;
  }

  public String getCode() {
    return _typekey.getCode();
  }

  /**
   * For the code "1st-class", the dash becomes "_", giving "1st_class"; the leading digit adds
   * "_", giving "_1st_class"; upper-casing then gives "_1ST_CLASS".
   */
  public String getConstantName() {
    return convertToLegalJavaIdentifier(_typekey.getCode()).toUpperCase();
  }

  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(_typekey.getDescription());
  }

  private String convertToLegalJavaIdentifier(String code) {
    code = replaceIllegalCharacters(code);
    // An empty code makes charAt(0) throw StringIndexOutOfBoundsException.
    if (Character.isDigit(code.charAt(0))) {
      return "_" + code;
    } else {
      return code;
    }
  }

  private String replaceIllegalCharacters(String code) {
    StringBuffer newCode = new StringBuffer();
    for (int i = 0; i < code.length(); i++) {
      char ch = code.charAt(i);
      if (isLegalIdentifierCharacter(ch)) {
        newCode.append(ch);
      } else {
        newCode.append("_");
      }
    }
    return newCode.toString();
  }

  private boolean isLegalIdentifierCharacter(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_';
  }

}
