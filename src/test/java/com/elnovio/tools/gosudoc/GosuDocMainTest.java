/*
 * Runs GosuDocMain in a separate JVM over two Gosu classes and a properties file. Classes whose
 * names match the entrypoint pattern are documented, and java types are mapped to an outside
 * documentation base. The test checks that the index lists each class with its comment summary,
 * and that pages are written into package folders. It also checks that methods are shown in Java
 * style and that no pages are written for external java types.
 */
package com.elnovio.tools.gosudoc;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GosuDocMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void documentsTheEntrypointTypesOfThePropertiesFileAndLeavesOutExternallyDocumentedOnes() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/configuration/gsrc/zoo/Animal.gs", "package zoo\n\n/** Something that lives in the zoo. */\n"
        + "abstract class Animal {\n  /**\n   * Feeds the animal.\n   * @param kilos how much food\n   */\n"
        + "  function feed(kilos : double) : boolean { return true }\n}\n");
    write(app, "modules/configuration/gsrc/zoo/Lion.gs", "package zoo\n\n/** A big cat. */\nclass Lion extends Animal {\n"
        + "  /** Roars, loudly. */\n  function roar() : String { return \"roar\" }\n}\n");
    // "zoo[.].*" is a regular expression that matches zoo.Animal and zoo.Lion; the external entry
    // maps names matching "java[.].*" to an outside documentation base.
    write(app, "gosudoc.properties", "entrypoint.zoo=zoo[.].*\nexternal.jdk=https://docs.example/api/,java[.].*\n");

    String out = bash(app, Map.of(), 60, javaCommand(GosuDocMain.class.getName(), "-destdir", "doc", "-propfile", "gosudoc.properties"));

    String index = read(app, "doc/index.html");
    assertTrue(out + index, index.contains("<li><a href=\"zoo/Animal.html\">zoo.Animal</a> Something that lives in the zoo.</li>\n"
        + "<li><a href=\"zoo/Lion.html\">zoo.Lion</a> A big cat.</li>"));
    // The Gosu signature is shown in Java form, return type first, and the @param text follows the
    // description after a line break.
    assertTrue(read(app, "doc/zoo/Animal.html").contains("<dt><code>boolean feed(double kilos)</code></dt>\n"
        + "<dd>Feeds the animal.<br><code>kilos</code> - how much food</dd>"));
    String lion = read(app, "doc/zoo/Lion.html");
    // The superclass link is relative to the package folder, and String is written fully
    // qualified.
    assertTrue(lion, lion.contains("<p>extends <a href=\"../zoo/Animal.html\">zoo.Animal</a></p>")
        && lion.contains("<dt><code>java.lang.String roar()</code></dt>\n<dd>Roars, loudly.</dd>"));
    // Java types are documented externally, so no java folder is created.
    assertFalse(new File(app, "doc/java").exists());
  }
}
