/*
 * Runs GosuClassVerifierTool in a temporary app folder over four Gosu classes spread across the
 * configuration and base modules. Base and Order are valid: Order extends Base from the other
 * module and uses generics, a property alias and an array of a generic list. Line names an unknown
 * type. Misplaced declares a package that does not match its folder and lacks its closing brace.
 * The test checks that valid classes are reported as verified and failing ones as errors with line
 * numbers.
 */
package com.elnovio.tools.gosu;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class GosuClassVerifierToolTest {

  @Test
  public void verifiesEachGosuClassOfTheModulesAndReportsTheFailingOnes() throws Exception {
    Path app = Files.createTempDirectory("app");
    write(app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>");
    write(app.resolve("modules/configuration/gsrc/shop/Order.gs"), "package shop\n\n"
        + "uses java.math.BigDecimal\n\n"
        + "/** An order. */\n"
        + "class Order extends Base implements Comparable<Order> {\n"
        + "  var _total : BigDecimal as Total\n"
        + "  function compareTo(o : Order) : int { return _total.compareTo(o.Total) }\n"
        + "  property get Lines() : List<Line>[] { return null }\n"
        + "}\n");
    write(app.resolve("modules/base/gsrc/shop/Base.gs"), "package shop\n\nabstract class Base {\n}\n");
    write(app.resolve("modules/base/gsrc/shop/Line.gs"), "package shop\n\nclass Line {\n"
        + "  function price(count : int) : Money { return null }\n"
        + "}\n");
    write(app.resolve("modules/base/gsrc/shop/Misplaced.gs"), "package other\n\nclass Misplaced {\n  function f() {\n}\n");

    String out = runIn(app.toFile(), true, GosuClassVerifierTool.class.getName());

    assertTrue(out, out.contains("**** Verified class shop.Base"));
    assertTrue(out, out.contains("**** Verified class shop.Order"));
    // Money is used in the function on the fourth line of Line.gs.
    assertTrue(out, out.contains("Gosu class shop.Line has errors:\n  line 4: Could not resolve type Money"));
    assertTrue(out, out.contains("Gosu class shop.Misplaced has errors:\n"
        + "  line 1: The package 'other' does not match the file's folder 'shop'\n"
        + "  line 5: Missing '}' at the end of Misplaced"));
    // A class with errors must not also be reported as verified.
    assertFalse(out, out.contains("Verified class shop.Line") || out.contains("Verified class shop.Misplaced"));
  }

  /**
   * Creates the module folders first, because Files.write does not create missing parents.
   */
  private static void write(Path file, String text) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }
}
