/*
 * Runs JavaAPITypeInfoGeneratorMain in its own JVM over a temporary application folder holding two
 * Java sources and one leftover .gti file. It checks the XML type info written for the class whose
 * Javadoc holds the publishing tag, the warning for an undocumented method, and that no file is
 * written for the other class. It also checks that the leftover file and its emptied folder are
 * removed, and that a run without -product prints a missing-option message.
 */
package com.elnovio.tools.codegen.api;

import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaAPITypeInfoGeneratorMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheTypeInfoOfEachPublishedClassAndDropsStaleOnes() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    // Greeter has a documented field, a method with @param and @return, a method documented only
    // with @deprecated, and a method with no Javadoc.
    write(app, "app-cc/cc/src/demo/Greeter.java", "package demo;\n\n/**\n * Greets people.\n * @PublishInGosu\n */\n"
        + "public class Greeter {\n  /** The greeting. */\n  public String greeting = \"Hello\";\n\n"
        + "  /**\n   * Greets someone.\n   * @param name who to greet\n   * @return the greeting\n   */\n"
        + "  public String greet(String name) {\n    return greeting + name;\n  }\n\n"
        + "  /** @deprecated use greet */\n  public String hello() {\n    return greet(\"world\");\n  }\n\n"
        + "  public void undocumented() {\n  }\n}\n");
    // Plain lacks the publishing tag, so no Greeter-like .gti is expected for it.
    write(app, "app-cc/cc/src/demo/Plain.java", "package demo;\n\n/** Not published. */\npublic class Plain {\n}\n");
    // No source matches this file, so the run must delete it along with its folder.
    write(app, "app-cc/cc/res/old/Old.gti", "<class/>");

    // -product cc makes the tool read app-cc/cc/src and write below app-cc/cc/res.
    String out = runIn(app, true, JavaAPITypeInfoGeneratorMain.class.getName(), "-product", "cc");

    // The method without Javadoc is reported with a warning and leaves no element in the XML.
    assertTrue(out, out.contains("WARNING: Method demo.Greeter.undocumented does not have any JavaDoc"));
    // hello has an empty desc because its Javadoc holds only the @deprecated tag. The param
    // element takes its type from the method signature, and methods come before the field.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><class><desc>Greets people.</desc>"
        + "<method name=\"greet\"><desc>Greets someone.</desc><return>the greeting</return>"
        + "<param name=\"name\" type=\"java.lang.String\">who to greet</param></method>"
        + "<method name=\"hello\"><desc></desc><deprecated>use greet</deprecated></method>"
        + "<var name=\"greeting\"><desc>The greeting.</desc></var></class>", read(app, "app-cc/cc/res/demo/Greeter.gti"));
    assertFalse(new File(app, "app-cc/cc/res/demo/Plain.gti").exists());
    assertFalse(new File(app, "app-cc/cc/res/old/Old.gti").exists());
    assertFalse(new File(app, "app-cc/cc/res/old").exists());

    // Without -product the run still exits with 0 but prints the missing-option message.
    out = runIn(app, true, JavaAPITypeInfoGeneratorMain.class.getName());
    assertTrue(out, out.contains("Missing required option: product"));
  }
}
