/*
 * Runs ConfigFlattenerMain in a separate JVM over a base module and a configuration module. It
 * then checks the flattened output folder file by file, along with the registry properties file it
 * writes. Stderr is merged into the captured output and the exit code is echoed at its end, so one
 * string holds both the log and the status.
 */
package com.elnovio.tools.flatten;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
    write(tmp.getRoot(), "version.properties", "app.code=cc\n");
    // The configuration module overrides b.title and does not mention z.menu. The merged file
    // keeps Custom for b.title and Z for z.menu from base.
    write(tmp.getRoot(), "modules/base/config/locale/display.properties", "b.title=Base\nz.menu=Z\n");
    write(tmp.getRoot(), "modules/configuration/config/locale/display.properties", "b.title=Custom\n");
    // Both modules list a.Ping, so the merged servlets file must hold it once, together with each
    // module's other servlet.
    write(tmp.getRoot(), "modules/base/config/servlets.xml", "<servlets xmlns=\"http://elnovio.com/servlet\"><servlet class=\"a.Ping\"/><servlet class=\"a.Stat\"/></servlets>");
    write(tmp.getRoot(), "modules/configuration/config/servlets.xml", "<servlets xmlns=\"http://elnovio.com/servlet\"><servlet class=\"a.Ping\"/><servlet class=\"c.Own\"/></servlets>");
    write(tmp.getRoot(), "modules/base/gsrc/acme/Shown.gs", "package acme\n\n@Export\nclass Shown {}\n");
    // Without @Export this class is not copied, in contrast to Shown.gs.
    write(tmp.getRoot(), "modules/base/gsrc/acme/Hidden.gs", "package acme\n\nclass Hidden {}\n");
    // This file sits outside config and gsrc and must not appear in the output.
    write(tmp.getRoot(), "modules/base/notes.txt", "not flattened");

    String out = bash(tmp.getRoot(), Map.of(), 60,
        javaCommand(ConfigFlattenerMain.class.getName(), "-targetDirectory", "out", "-registryFile", "registry.properties")
            + " 2>&1; echo exit $?");

    // The echoed "exit N" line is the last output, so endsWith checks the exit status.
    assertTrue(out, out.endsWith("exit 0\n"));
    assertEquals("b.title=Custom\nz.menu=Z\n", read(tmp.getRoot(), "out/config/locale/display.properties"));
    String servlets = read(tmp.getRoot(), "out/config/servlets.xml");
    assertTrue(servlets, servlets.contains("<servlets xmlns=\"http://elnovio.com/servlet\">") && servlets.indexOf("a.Ping") == servlets.lastIndexOf("a.Ping")
        && servlets.contains("a.Stat") && servlets.contains("c.Own"));
    assertTrue(new File(tmp.getRoot(), "out/gsrc/acme/Shown.gs").isFile());
    assertFalse(new File(tmp.getRoot(), "out/gsrc/acme/Hidden.gs").exists() || new File(tmp.getRoot(), "out/notes.txt").exists());
    String registry = read(tmp.getRoot(), "registry.properties");
    // The registry lists, for each output path, its source modules in order; "\\=" is the
    // properties escape for '=' inside a value, and exported Gosu files are also marked locked.
    assertTrue(registry, registry.contains("config/locale/display.properties=modules\\=base,configuration\n")
        && registry.contains("gsrc/acme/Shown.gs=locked\\=true&modules\\=base\n"));
  }
}
