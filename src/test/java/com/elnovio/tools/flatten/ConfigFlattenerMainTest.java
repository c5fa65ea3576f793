package com.elnovio.tools.flatten;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Flattens a customer module over a base module: copies, merges, exports Gosu, writes the registry. */
public class ConfigFlattenerMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void flattensTheModulesIntoOneFolderWithItsRegistry() throws Exception {
    write("version.properties", "app.code=cc\n");
    write("modules/base/config/locale/display.properties", "b.title=Base\nz.menu=Z\n");
    write("modules/configuration/config/locale/display.properties", "b.title=Custom\n");
    write("modules/base/config/servlets.xml", "<servlets xmlns=\"http://elnovio.com/servlet\"><servlet class=\"a.Ping\"/><servlet class=\"a.Stat\"/></servlets>");
    write("modules/configuration/config/servlets.xml", "<servlets xmlns=\"http://elnovio.com/servlet\"><servlet class=\"a.Ping\"/><servlet class=\"c.Own\"/></servlets>");
    write("modules/base/gsrc/acme/Shown.gs", "package acme\n\n@Export\nclass Shown {}\n");
    write("modules/base/gsrc/acme/Hidden.gs", "package acme\n\nclass Hidden {}\n");
    write("modules/base/notes.txt", "not flattened");

    String out = bash(tmp.getRoot(), Map.of(), 60,
        javaCommand(ConfigFlattenerMain.class.getName(), "-targetDirectory", "out", "-registryFile", "registry.properties")
            + " 2>&1; echo exit $?");

    assertTrue(out, out.endsWith("exit 0\n"));
    assertEquals("b.title=Custom\nz.menu=Z\n", read("out/config/locale/display.properties"));
    String servlets = read("out/config/servlets.xml");
    assertTrue(servlets, servlets.contains("<servlets xmlns=\"http://elnovio.com/servlet\">") && servlets.indexOf("a.Ping") == servlets.lastIndexOf("a.Ping")
        && servlets.contains("a.Stat") && servlets.contains("c.Own"));
    assertTrue(new File(tmp.getRoot(), "out/gsrc/acme/Shown.gs").isFile());
    assertFalse(new File(tmp.getRoot(), "out/gsrc/acme/Hidden.gs").exists() || new File(tmp.getRoot(), "out/notes.txt").exists());
    String registry = read("registry.properties");
    assertTrue(registry, registry.contains("config/locale/display.properties=modules\\=base,configuration\n")
        && registry.contains("gsrc/acme/Shown.gs=locked\\=true&modules\\=base\n"));
  }

  private void write(String path, String text) throws Exception {
    File file = new File(tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
  }
}
