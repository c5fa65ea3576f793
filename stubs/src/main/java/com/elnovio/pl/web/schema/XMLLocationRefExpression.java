// Stand-in for the platform's expression of a reference to a PCF location: the provider of the
// symbols such references resolve to, the PCF types, which it reads anew when a PCF file changes.
package com.elnovio.pl.web.schema;

import gw.fs.IFile;
import gw.lang.reflect.RefreshKind;
import gw.lang.reflect.TypeSystem;

public final class XMLLocationRefExpression {
  private static final SymbolProvider SYMBOL_PROVIDER = new SymbolProvider();

  private XMLLocationRefExpression() {
  }

  public static SymbolProvider getSymbolProvider() {
    return SYMBOL_PROVIDER;
  }

  public static final class SymbolProvider {
    private SymbolProvider() {
    }

    /** Has the PCF types read from the file read it anew. */
    public void pcfFileChanged(IFile file, RefreshKind kind) {
      TypeSystem.refreshed(file);
    }
  }
}
