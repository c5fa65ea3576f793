/*
 * Builds an application with a base module of starter files and an empty new module. It then runs
 * the copy tool twice in one shell. The first run must fill the new module from the base module's
 * files and folders, and the second must refuse because the module is no longer empty.
 */
package com.elnovio.tools.config;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Fills a new module with the starter files and folders of the others, and leaves a filled one alone. */
public class CopyStarterConfigResourcesToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void copiesTheStarterResourcesIntoAnEmptyModuleOnly() throws Exception {
    // version.properties gives the application code the tool reads.
    write(tmp.getRoot(), "version.properties", "app.code=cc\n");
    write(tmp.getRoot(), "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(tmp.getRoot(), "modules/base/config/config.xml", "<config/>");
    write(tmp.getRoot(), "modules/base/config/logging/logging.properties", "level=INFO\n");
    write(tmp.getRoot(), "modules/base/config/resources/emailtemplates/sub/welcome.txt", "Hi");
    // The fresh module holds only gwmodule.xml, and the tool still treats it as one to fill.
    write(tmp.getRoot(), "modules/fresh/gwmodule.xml", "<module/>");
    String tool = javaCommand(CopyStarterConfigResourcesTool.class.getName(), "-destModule", "modules/fresh");

    // Both runs go through one bash call with a 60 second limit, with stderr merged into the
    // output, so the second run's refusal can be checked.
    String out = bash(tmp.getRoot(), Map.of(), 60, tool + " 2>&1; " + tool + " 2>&1");

    assertEquals("<config/>", read(tmp.getRoot(), "modules/fresh/config/config.xml"));
    assertEquals("level=INFO\n", read(tmp.getRoot(), "modules/fresh/config/logging/logging.properties"));
    // A file two folders deep under resources is copied with its folder structure.
    assertEquals("Hi", read(tmp.getRoot(), "modules/fresh/config/resources/emailtemplates/sub/welcome.txt"));
    // The refusal names the module by its canonical path, so the expected text is built the same
    // way.
    assertTrue(out, out.contains("There's already stuff in " + new File(tmp.getRoot(), "modules/fresh").getCanonicalPath()));
  }
}
