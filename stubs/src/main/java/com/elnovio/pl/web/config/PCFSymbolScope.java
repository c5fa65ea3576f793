// Stand-in for the platform's symbols of a PCF: its code block (a <Code> child of the top-level
// element, whose functions are compiled into a Gosu class) and the anonymous methods of its
// attributes. No Gosu of PCF files is compiled here, so the scope knows the code block's element but
// none of its functions, and no anonymous methods.
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.navigation.page.CodeConfig;

import gw.lang.parser.IDynamicFunctionSymbol;

import java.util.Collection;
import java.util.Collections;

public class PCFSymbolScope {
  private final PCFElementConfig _topLevel;

  public PCFSymbolScope(PCFElementConfig topLevel) {
    _topLevel = topLevel;
  }

  /** The configuration of the <Code> child of the top-level element, or null. */
  public CodeConfig getCodeBlock() {
    for (PCFElementConfig child : _topLevel.getChildren()) {
      if (child instanceof CodeConfig) {
        return (CodeConfig) child;
      }
    }
    return null;
  }

  /** The functions of the compiled code block: none, as it is not compiled here. */
  public Collection<IDynamicFunctionSymbol> getCodeBlockFunctions() {
    return Collections.emptyList();
  }

  /** The compiled attributes of the PCF: none, as they are not compiled here. */
  public Collection<AnonymousMethod> getAllAnonymousMethods() {
    return Collections.emptyList();
  }
}
