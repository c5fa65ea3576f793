/*
 * Contract for one upgrade pass over a parsed Gosu class; it receives the source text, the parsed
 * class statement and a shared result accumulator.
 */
package com.elnovio.tools.upgrade.gosu;

import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;

import gw.lang.parser.IParsedElement;

public interface GosuFragmentUpgrader {
  void upgrade(SourceFile source, IParsedElement classFileStatement, UpgradeResult results) throws UpgradeException;
}
