/*
 * Runs several fragment upgraders as one. The constructor copies the given upgraders into a list,
 * and upgrade calls each of them in that order with the same source, statement and result.
 */
package com.elnovio.tools.upgrade.gosu;

import com.google.common.collect.Lists;
import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;

import gw.lang.parser.IParsedElement;

import java.util.ArrayList;

public class GosuFragmentUpgraderComposite implements GosuFragmentUpgrader {
  ArrayList<GosuFragmentUpgrader> _upgraders;

  public GosuFragmentUpgraderComposite(GosuFragmentUpgrader... upgraders) {
    _upgraders = Lists.newArrayList(upgraders);
  }

  @Override
  public void upgrade(SourceFile sourceFile, IParsedElement classFileStatement, UpgradeResult result) throws UpgradeException {
    // An exception from one upgrader stops the remaining ones from running.
    for (GosuFragmentUpgrader upgrader : _upgraders) {
      upgrader.upgrade(sourceFile, classFileStatement, result);
    }
  }
}
