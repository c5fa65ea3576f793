/*
 * Runs the display-key generator against a "dev" tree holding a platform folder and a "cc" product
 * folder, then reads back the Java key classes it writes. The first test expects the platform and
 * product classes to be written with one field per key under the listed prefixes. The second
 * expects a non-zero exit when the platform has both its sources and its jar.
 */
package com.elnovio.tools.codegen.displaykeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import org.junit.Test;

public class DisplayKeyGeneratorTest {

  @Test
  public void writesAFieldForEachDisplayKeyOfTheListedPrefixes() throws Exception {
    DataModelApp app = new DataModelApp();
    // The prefix file holds a comment line and the prefix "Web."; the assertions below check only
    // that the Web. keys become fields.
    app.write("modules/configuration/config/locale/PrefixesForDisplayKeysToGenerate.txt", "# generated keys\nWeb.\n");
    // The README puts a file under the platform's src folder, so the generator sees platform
    // sources and writes PLDisplayKeys there.
    app.write("dev/platform/pl/src/README", "platform sources");
    app.write("dev/platform/pl/config/locale/en_US/display.properties", "Web.Claim.Title=Claim\nJava.Error=Error\n");
    app.write("dev/app-cc/cc/config/locale/en_US/display.properties", "Web.Note.Body=Body {0}\nInternal.Hidden=Hidden\n");

    DataModelApp.Run run = app.run(DisplayKeyGenerator.class, "dev", "cc");
    assertEquals(run.log, 0, run.exitCode);

    String platformKeys = app.read("dev/platform/pl/src/com/elnovio/pl/system/locale/PLDisplayKeys.java");
    assertTrue(platformKeys, platformKeys.contains("public abstract class PLDisplayKeys {\n"));
    // The field name is the key with dots turned into underscores: "Web.Claim.Title" becomes
    // Web_Claim_Title, and its value is key("Web.Claim.Title").
    assertTrue(platformKeys, platformKeys.contains("  private static HashMap _allKeys = new HashMap();\n"
        + "  public static final DisplayKey Web_Claim_Title = key(\"Web.Claim.Title\");\n\n"));
    String productKeys = app.read("dev/app-cc/cc/src/com/elnovio/cc/system/locale/CCDisplayKeys.java");
    assertTrue(productKeys, productKeys.contains("package com.elnovio.cc.system.locale;\n"));
    // The product class extends the platform class, so its fields come only from the product's own
    // display.properties.
    assertTrue(productKeys, productKeys.contains("public class CCDisplayKeys extends PLDisplayKeys {\n"
        + "  public static final DisplayKey Web_Note_Body = key(\"Web.Note.Body\");\n\n"));
  }

  @Test
  public void stopsWhenThePlatformHasBothItsSourcesAndItsJar() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("dev/platform/pl/src/README", "platform sources");
    // With both src and the jar present, the generator cannot tell the branch kind and must stop
    // with the message checked below.
    app.write("dev/platform/pl/lib/gw-pl.jar", "");

    DataModelApp.Run run = app.run(DisplayKeyGenerator.class, "dev", "cc");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("can't figure out if this is a platform dev branch"));
  }
}
