/*
 * Upgrades one Gosu class file. The constructor reads the class's source into a SourceFile and
 * turns on the type's editor parser. upgrade then takes the class file statement from the type's
 * parse info and hands it, with that source and the result, to the default composite of fragment
 * upgraders. Parse failures are reported through getParseResultsException.
 */
package com.elnovio.tools.upgrade.gosu;

import com.elnovio.tools.upgrade.FileUpgrader;
import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;

import gw.fs.IFile;
import gw.internal.gosu.parser.GosuClassParseInfo;
import gw.internal.gosu.parser.IGosuClassInternal;
import gw.internal.gosu.parser.statements.ClassFileStatement;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.util.FileUtil;

import java.io.IOException;

public class GosuUpgrader extends FileUpgrader<IGosuClass, SourceFile> {

  GosuFragmentUpgrader _gosuFragmentUpgrader = GosuFragmentUpgraderFactory.createGosuFragmentUpgraders();
  
  public GosuUpgrader(IGosuClass type) throws UpgradeException {
   super(type, createSource(type));
   // This flag is set during construction, before upgrade fetches the parse info.
   type.setCreateEditorParser(true);
  }

  private static SourceFile createSource(IGosuClass type) throws UpgradeException {
      // Only the first of the type's source files is read; an IOException is rethrown wrapped in
      // an UpgradeException.
      IFile fileHandle = type.getSourceFiles()[0];
      try {
        return new SourceFile(FileUtil.readFile(fileHandle.toJavaFile()));
      } catch (IOException e) {
        throw new UpgradeException(e);
      }
  }

  @Override
  public void upgrade(UpgradeResult result) throws UpgradeException {
    // The cast requires the type to be an IGosuClassInternal implementation.
    final GosuClassParseInfo parseInfo = ((IGosuClassInternal) _type).getParseInfo();
    ClassFileStatement classFileStatement = parseInfo.getClassFileStatement();
    _gosuFragmentUpgrader.upgrade(_source, classFileStatement, result);
  }

  @Override
  public Throwable getParseResultsException() {
    return _type.getParseResultsException();
  }
}
