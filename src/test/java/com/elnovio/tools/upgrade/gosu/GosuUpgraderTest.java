/*
 * Builds a small Gosu source tree under a temporary gsrc folder, points the Gosu runtime at it,
 * and runs a single upgrade pass over bank.Teller. The expected text lists each fragment that must
 * change and each one that must stay, and the update count ties them together. A second class with
 * a call to a missing function shows that building an upgrader is enough to make the class report
 * itself invalid, with the parse error kept on it.
 */
package com.elnovio.tools.upgrade.gosu;

import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.upgrade.UpgradeResult;

import gw.lang.init.GosuInitialization;
import gw.lang.init.GosuPathEntry;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Gosu part of the upgrade tool: one pass of its fragment upgraders over a class. */
public class GosuUpgraderTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void fixesTheCaseOfPropertiesAndMakesUnguardedImplicitCoercionsExplicit() throws Exception {
    File gsrc = tmp.newFolder("gsrc");
    // Account supplies the capitalised Owner and Balance properties and a deposit that takes a
    // BigDecimal, which Teller below uses loosely.
    write(gsrc, "bank/Account.gs", "package bank\n\nuses java.math.BigDecimal\n\nclass Account {\n"
        + "  var _owner : String as Owner\n  var _balance : long as Balance\n\n"
        + "  construct(owner : String) {\n    _owner = owner\n  }\n\n"
        + "  function deposit(amount : BigDecimal) : BigDecimal {\n    return amount\n  }\n}\n");
    // Teller mixes fragments that must change (string to int, long to BigDecimal, long property to
    // int, lower-case property names, string to StringBuffer, long returned as int, Object
    // returned as String) with ones that must not (int widened to long, return inside a typeis
    // guard, the already correct account.Owner).
    write(gsrc, "bank/Teller.gs", "package bank\n\nclass Teller {\n  var _count : int = \"12\"\n\n"
        + "  function open(name : String, cents : long) : int {\n"
        + "    var account = new Account(name)\n"
        + "    account.deposit(cents)\n"
        + "    var days : int = account.balance\n"
        + "    var widened : long = days\n"
        + "    if (account.owner != null) {\n      days = days + 1\n    }\n"
        + "    var label : StringBuffer = \"account of \" + account.Owner\n"
        + "    return cents\n  }\n\n"
        + "  function describe(o : Object) : String {\n    if (o typeis String) {\n      return o\n    }\n    return o\n  }\n}\n");
    // Broken calls withdraw, which Account does not declare, so the class cannot compile.
    write(gsrc, "bank/Broken.gs", "package bank\n\nclass Broken {\n  function f(a : Account) {\n    a.withdraw(5)\n  }\n}\n");
    // Reinitialising with gsrc as the only source root is what lets TypeSystem find bank.Teller,
    // bank.Account and bank.Broken by name below.
    GosuInitialization.instance(TypeSystem.getExecutionEnvironment())
        .reinitializeRuntime(Collections.singletonList(new GosuPathEntry(tmp.getRoot(), Collections.singletonList(gsrc))), new String[0]);

    GosuUpgrader upgrader = new GosuUpgrader((IGosuClass) TypeSystem.getByFullName("bank.Teller"));
    UpgradeResult result = new UpgradeResult();
    upgrader.upgrade(result);

    // The actual text is passed as the assertion message, so a mismatch prints the whole upgraded
    // class.
    assertEquals(upgrader.getText(), "package bank\n\nclass Teller {\n  var _count : int = java.lang.Integer.parseInt(\"12\")\n\n"
        + "  function open(name : String, cents : long) : int {\n"
        + "    var account = new Account(name)\n"
        + "    account.deposit(new java.math.BigDecimal(cents))\n"
        + "    var days : int = account.Balance as int\n"
        + "    var widened : long = days\n"
        + "    if (account.Owner != null) {\n      days = days + 1\n    }\n"
        + "    var label : StringBuffer = new java.lang.StringBuffer(\"account of \" + account.Owner)\n"
        + "    return cents as int\n  }\n\n"
        + "  function describe(o : Object) : String {\n    if (o typeis String) {\n      return o\n    }\n"
        + "    return o as java.lang.String\n  }\n}\n", upgrader.getText());
    // Eight updates: parseInt, new BigDecimal, Balance plus its "as int", Owner, new StringBuffer,
    // "cents as int" and "as java.lang.String"; the widening, the guarded return and account.Owner
    // add nothing.
    assertEquals(8, result.getUpdateCount());

    IGosuClass broken = (IGosuClass) TypeSystem.getByFullName("bank.Broken");
    // Before an upgrader is built the class still reports itself valid.
    assertTrue(broken.isValid());
    new GosuUpgrader(broken);
    // Only constructing the upgrader, with no upgrade call, turns the class invalid.
    assertFalse(broken.isValid());
    assertEquals("line 5: No function withdraw on bank.Account takes (int)",
        broken.getParseResultsException().getParseExceptions().get(0).getConsoleMessage());
  }
}
