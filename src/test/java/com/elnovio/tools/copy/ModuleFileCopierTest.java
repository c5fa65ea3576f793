/*
 * Builds an application with a customer and a base module and runs the copier four times in one
 * shell. It checks that the copies land with the base content, and that a second copy and a path
 * with no key are refused with messages.
 */
package com.elnovio.tools.copy;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.read;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Brings a base module's file, and a folder, into the customer module; refuses what is there or has no key. */
public class ModuleFileCopierTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void copiesAConfigResourceIntoTheCustomerModuleOnce() throws Exception {
    write(tmp.getRoot(), "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(tmp.getRoot(), "modules/base/config/config.xml", "<config/>");
    write(tmp.getRoot(), "modules/base/config/resources/doctemplates/letter.htm", "<html/>");
    // -relPath is the last argument, so each call below appends the path to copy.
    String copier = javaCommand(ModuleFileCopier.class.getName(), "-relPath");

    // The calls copy config.xml, copy the letter under a "./" prefix, copy config.xml again and
    // copy a file with no key. Only the last two merge stderr, so their messages appear in the
    // output.
    String out = bash(tmp.getRoot(), Map.of(), 60, copier + " config/config.xml; " + copier + " ./config/resources/doctemplates/letter.htm; "
        + copier + " config/config.xml 2>&1; " + copier + " config/other.xml 2>&1");

    // The copied file keeps the base module's content.
    assertEquals("<config/>", read(tmp.getRoot(), "modules/configuration/config/config.xml"));
    assertEquals("<html/>", read(tmp.getRoot(), "modules/configuration/config/resources/doctemplates/letter.htm"));
    assertTrue(out, out.contains("configuration/config/config.xml already exists - no copy to be done"));
    assertTrue(out, out.contains("No config resource key found for config/other.xml"));
  }
}
