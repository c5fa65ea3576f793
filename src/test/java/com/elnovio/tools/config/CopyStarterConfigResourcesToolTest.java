package com.elnovio.tools.config;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
    write("version.properties", "app.code=cc\n");
    write("modules/configuration/config/registry-gosu.xml", "<registry/>");
    write("modules/base/config/config.xml", "<config/>");
    write("modules/base/config/logging/logging.properties", "level=INFO\n");
    write("modules/base/config/resources/emailtemplates/sub/welcome.txt", "Hi");
    write("modules/fresh/gwmodule.xml", "<module/>");
    String tool = javaCommand(CopyStarterConfigResourcesTool.class.getName(), "-destModule", "modules/fresh");

    String out = bash(tmp.getRoot(), Map.of(), 60, tool + " 2>&1; " + tool + " 2>&1");

    assertEquals("<config/>", read("modules/fresh/config/config.xml"));
    assertEquals("level=INFO\n", read("modules/fresh/config/logging/logging.properties"));
    assertEquals("Hi", read("modules/fresh/config/resources/emailtemplates/sub/welcome.txt"));
    assertTrue(out, out.contains("There's already stuff in " + new File(tmp.getRoot(), "modules/fresh").getCanonicalPath()));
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
