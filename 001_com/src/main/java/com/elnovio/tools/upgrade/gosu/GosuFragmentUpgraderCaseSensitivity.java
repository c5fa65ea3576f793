/*
 * Corrects identifiers written with the wrong letter case, using the parser's case-mismatch
 * warnings on the class statement. For each variable, function, type or property mismatch whose
 * source element is a member access, it rebuilds that access as the root expression's original
 * text plus a dot and the correctly cased name. It writes the new text into the SourceFile and
 * increments the result once per replacement.
 */
package com.elnovio.tools.upgrade.gosu;

import com.elnovio.tools.upgrade.SourceFile;
import com.elnovio.tools.upgrade.UpgradeException;
import com.elnovio.tools.upgrade.UpgradeResult;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.resources.Res;

public class GosuFragmentUpgraderCaseSensitivity implements GosuFragmentUpgrader {

  @Override
  public void upgrade(SourceFile sourceFile, IParsedElement classFileStatement, UpgradeResult result) throws UpgradeException {
    for (IParseIssue warning : classFileStatement.getParseWarnings()) {
      String key = warning.getMessageKey().getKey();
      if (key.equals(Res.MSG_VAR_CASE_MISMATCH.getKey()) ||
          key.equals(Res.MSG_FUNCTION_CASE_MISMATCH.getKey()) ||
          key.equals(Res.MSG_TYPE_CASE_MISMATCH.getKey()) ||
          key.equals(Res.MSG_PROPERTY_CASE_MISMATCH.getKey()) ) {
        // The second message argument holds the correctly cased name
        String correctName = (String) warning.getMessageArgs()[1];
        IParsedElement pe = warning.getSource();
        // Mismatches reported on other kinds of element are left unchanged and are not counted.
        if (pe instanceof IMemberAccessExpression) {
          IMemberAccessExpression accessExpression = (IMemberAccessExpression) pe;
          String rootText = sourceFile.getText(accessExpression.getRootExpression());
          // For example, foo.getname with correct name getName is replaced by foo.getName.
          sourceFile.replace(pe, rootText + "." + correctName);
          result.increment();
        }
      }
    }
  }
}
