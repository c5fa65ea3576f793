/*
 * Builds two installations whose plugin jars hold a compiled Widget class that differs in one
 * public method, runs UnifiedDiffTool.main on them and checks the HTML reports it writes. It then
 * removes a version jar from the older installation and expects a child-JVM run to end with the
 * setup-error message.
 */
package com.elnovio.tools.util.unifieddifftool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;
import com.elnovio.tools.ToolProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Diffs two small installations whose plugin jar holds a class with a changed public method. */
public class UnifiedDiffToolTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsTheChangedPublicMethodOfAPluginClass() throws Exception {
    File from = install("1.0", "public String name() { return null; }");
    File to = install("1.1", "public String name(int width) { return null; }");
    File out = new File(tmp.getRoot(), "out");

    UnifiedDiffTool.main(new String[] {from.getPath(), to.getPath(), out.getPath()});

    // The report name uses the app name, release and build from the gw-version.properties entries
    // inside the jars, not the top-level version.properties: release 1.0 and build 7 give 1.0.7.
    String report = new String(Files.readAllBytes(new File(out,
        "Diff_Report_Plugin_Interface_Changes_from_Acme_1.0.7_to_Acme_1.1.7.html").toPath()), StandardCharsets.UTF_8);
    // The added signature must appear before the removed one, and the tool names the parameter
    // positionally as p0.
    assertTrue(report, report.matches("(?s).*Added.*public java.lang.String name\\(int p0\\).*Removed.*public java.lang.String name\\(\\).*"));
    // Exactly four report files are expected in the output folder.
    assertEquals(4, out.list().length);
    String soapPlugin = new String(Files.readAllBytes(new File(out,
        "Diff_Report_SOAP_Plugin_Changes_from_Acme_1.0.7_to_Acme_1.1.7.html").toPath()), StandardCharsets.UTF_8);
    assertTrue(soapPlugin, soapPlugin.contains("public java.lang.String name(int p0)"));

    // Without gw-version.jar the older installation's version can't be read from that jar, and the
    // run is expected to stop during setup.
    new File(from, "lib/gw-version.jar").delete();
    assertTrue(ToolProcess.runIn(tmp.getRoot(), true, UnifiedDiffTool.class.getName(), from.getPath(), to.getPath(),
        new File(tmp.getRoot(), "out2").getPath()).endsWith("Errors during setup - exiting" + System.lineSeparator()));
  }

  /**
   * Creates one installation: version.properties, Widget compiled from the given method, the class
   * in two plugin jars, and gw-version.properties in four other jars.
   */
  private File install(String release, String method) throws Exception {
    File dir = tmp.newFolder(release);
    Files.write(new File(dir, "version.properties").toPath(), ("app.name=xx\nregistry.release=" + release).getBytes());
    // Each release gets its own source folder so the two compiled Widget.class files don't
    // overwrite each other; tmp.newFolder rejects an existing name, so each release string may be
    // used once.
    File source = new File(tmp.newFolder("src" + release), "Widget.java");
    Files.write(source.toPath(), ("package com.elnovio.xx.webservices.plugin; public class Widget { " + method + " }").getBytes());
    // Without a -d option javac writes Widget.class beside the source, which is where it is read
    // from below; exit code 0 means the compile succeeded.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
    for (String name : new String[] {"gw-plugin", "gw-soap-xx"}) {
      jar(new File(dir, "lib/" + name + ".jar"), "com/elnovio/xx/webservices/plugin/Widget.class", Files.readAllBytes(new File(source.getParentFile(), "Widget.class").toPath()));
    }
    byte[] version = ("app.name=Acme\napp.release=" + release + "\napp.build=7\n").getBytes();
    for (String name : new String[] {"gw-version", "gw-util", "gw-plugin-xx", "gw-entity-xx"}) {
      jar(new File(dir, "lib/" + name + ".jar"), "gw-version.properties", version);
    }
    return dir;
  }

  /**
   * Writes a jar with a single entry, creating the lib folder first. Closing the stream in
   * try-with-resources finishes the archive.
   */
  private static void jar(File jar, String entry, byte[] content) throws Exception {
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new ZipEntry(entry));
      out.write(content);
    }
  }
}
