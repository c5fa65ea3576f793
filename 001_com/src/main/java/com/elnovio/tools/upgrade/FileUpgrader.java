/*
 * Writes an upgraded source buffer back to its type's file and makes the type system reparse it.
 * Subclasses supply the rewrite in upgrade and the parse failure in getParseResultsException. Each
 * instance pairs one type with its in-memory SourceFile, so saveFile must follow any pass that
 * changed the text.
 */
package com.elnovio.tools.upgrade;

import com.elnovio.commons.scm.P4Util;

import gw.api.scm.ScmAdapterException;
import gw.fs.IFile;
import gw.lang.reflect.IFileBasedType;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class FileUpgrader<T extends IFileBasedType, S extends SourceFile> {
  protected P4Util _scm;
  protected T _type;
  protected String _typeName;
  protected S _source;

  public FileUpgrader(T type, S source) {
    _scm = new P4Util(false);
    _type = type;
    _typeName = type.getName();
    _source = source;
  }

  public void saveFile() throws UpgradeException {
    // assumes the type has exactly one source file
    IFile sourceFile = _type.getSourceFiles()[0];
    // The text is encoded as UTF-8 before the file goes through _scm's edit-or-add and is
    // overwritten.
    byte[] bytes = _source.getText().getBytes(Charset.forName("UTF-8"));
    try {
      _scm.p4EditOrAdd(sourceFile.toJavaFile());
      try (OutputStream out = sourceFile.openOutputStream()) {
        out.write(bytes);
      }
      // Refreshing after the write makes later validity checks see the new text instead of the old
      // parse.
      this.refresh();
    } catch (IOException | ScmAdapterException e) {
      throw new UpgradeException(e);
    }
  }

  public String getText() {
    return _source.getText();
  }

  protected void refresh() {
    TypeSystem.refresh((ITypeRef) _type);
    IFile sourceFile = _type.getSourceFiles()[0];
    TypeSystem.refreshed(sourceFile);
  }

  public abstract void upgrade(UpgradeResult result) throws UpgradeException;
  public abstract Throwable getParseResultsException();
}
