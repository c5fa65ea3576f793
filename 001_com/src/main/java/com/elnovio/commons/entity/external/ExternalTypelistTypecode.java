/*
 * Wraps one typelist TypeKey for code generation. It supplies the raw code, a Java constant name
 * and a description converted for Javadoc. Nothing is cached, so each call reads from the TypeKey
 * again.
 */
package com.elnovio.commons.entity.external;

import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodeInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.TypeKey;

/**
 * A class representing a typelist code for type generation.
 */
public class ExternalTypelistTypecode {
  TypeKey _typekey;

  public ExternalTypelistTypecode(TypeKey typekey) {
    _typekey = typekey;
  }

  public String getCode() {
    return _typekey.getCode();
  }

  public String getConstantName() {
    ITypecodeInternal typecodeNode = InternalMethods.asTypeKeyInternal(_typekey).getMetadata();
    // An identifier code set in the typecode metadata wins. Only when it is null is the code
    // itself sanitized. Either way the result is then upper-cased.
    String baseIdentifier = typecodeNode.getIdentifierCode() != null ? typecodeNode.getIdentifierCode() : convertToLegalJavaIdentifier(_typekey.getCode());
    return baseIdentifier.toUpperCase();
  }

  public String getDescription() {
    return ExternalEntityUtil.convertJavaDoc(_typekey.getDescription());
  }

  private String convertToLegalJavaIdentifier(String code) {
    code = replaceIllegalCharacters(code);
    // A leading digit is not allowed in a Java identifier, so an underscore is prefixed. For
    // example, "2x-ray" becomes "2x_ray" after replacement, then "_2x_ray" here, and "_2X_RAY"
    // after upper-casing.
    if (Character.isDigit(code.charAt(0))) {
      return "_" + code;
    }
    return code;
  }

  private String replaceIllegalCharacters(String code) {
    StringBuilder newCode = new StringBuilder();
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
    // Character.isLetterOrDigit accepts Unicode letters and digits, so non-ASCII letters pass
    // through unchanged. Any other character, including '$' and spaces, becomes '_'.
    return Character.isLetterOrDigit(ch) || ch == '_';
  }
}
