/*
 * Runs GosuDocTool over two input folders, with Animal in base and Lion in a subpackage of
 * configuration that extends Animal. The test checks that the index links each class under its
 * qualified name with its comment summary. It checks that pages are flat files named after that
 * qualified name, and that methods keep Gosu signature form. It also checks that @return text is
 * shown and that a subclass page lists only its own methods.
 */
package com.elnovio.tools.gosudoc;

import static com.elnovio.tools.ToolProcess.runIn;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class GosuDocToolTest {

  @Test
  public void writesAPageForEachGosuClassOfTheInputFoldersWithItsComments() throws Exception {
    Path app = Files.createTempDirectory("app");
    write(app.resolve("modules/configuration/config/registry-gosu.xml"), "<registry/>");
    write(app.resolve("modules/base/gsrc/zoo/Animal.gs"), "package zoo\n\n"
        + "/** Something that lives in the zoo. */\n"
        + "abstract class Animal {\n"
        + "  /**\n   * Feeds the animal.\n   * @param kilos how much food\n   * @return whether it ate\n   */\n"
        + "  function feed(kilos : double) : boolean { return true }\n"
        + "}\n");
    // Lion is in another module and package, so the superclass link below must point across both.
    write(app.resolve("modules/configuration/gsrc/zoo/cats/Lion.gs"), "package zoo.cats\n\nuses zoo.Animal\n\n"
        + "/** A big cat. */\n"
        + "class Lion extends Animal {\n"
        + "  /** Roars, loudly. */\n"
        + "  function roar() {}\n"
        + "}\n");
    Path out = app.resolve("doc");

    // The two input folders are passed as one comma-separated argument.
    String log = runIn(app.toFile(), true, GosuDocTool.class.getName(),
        "-destdir", out.toString(), "-inputdirs", "modules/base/gsrc,modules/configuration/gsrc");

    String index = read(out.resolve("index.html"));
    assertTrue(index, index.contains("<a href=\"zoo.Animal.html\">zoo.Animal</a> Something that lives in the zoo."));
    assertTrue(index, index.contains("<a href=\"zoo.cats.Lion.html\">zoo.cats.Lion</a> A big cat."));
    String animal = read(out.resolve("zoo.Animal.html"));
    // The signature keeps Gosu order, name first and ": type" last, and @return is rendered as
    // "Returns:".
    assertTrue(animal, animal.contains("<dt><code>feed(kilos : double) : boolean</code></dt>\n"
        + "<dd>Feeds the animal.<br><code>kilos</code> - how much food<br>Returns: whether it ate</dd>"));
    String lion = read(out.resolve("zoo.cats.Lion.html"));
    assertTrue(lion, lion.contains("<p>extends <a href=\"zoo.Animal.html\">zoo.Animal</a></p>"));
    // A function with no declared return type is shown as returning void.
    assertTrue(lion, lion.contains("<dt><code>roar() : void</code></dt>\n<dd>Roars, loudly.</dd>"));
    // The inherited feed method must not appear on Lion's page.
    assertTrue(lion, !lion.contains("feed("));
  }

  private static void write(Path file, String text) throws Exception {
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Decodes as UTF-8, the same charset that write uses.
   */
  private static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }
}
