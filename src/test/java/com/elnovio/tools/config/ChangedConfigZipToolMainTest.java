/*
 * Builds a customer module next to a base.zip copy of its configuration, runs the zip tool
 * in-process and in its own process, and lists what lands in the output zip. One test checks that
 * only the added and the changed files are kept. It also checks that a zip written inside the
 * module does not hold itself. A second test writes the zip into a folder whose name has a space.
 */
package com.elnovio.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import com.elnovio.tools.ToolProcess;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Zips the customer module's files that base.zip lacks or holds otherwise, less class files and excluded folders. */
public class ChangedConfigZipToolMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void zipsOnlyTheChangedConfiguration() throws Exception {
    File app = tmp.newFolder("app");
    write(app, "config/same.xml", "same");
    // Entries in base.zip carry a "base/" prefix before the config path, so base/config/same.xml
    // matches modules/configuration/config/same.xml.
    try (ZipOutputStream base = new ZipOutputStream(new FileOutputStream(new File(app, "modules/base.zip")))) {
      for (String[] entry : new String[][] {{"base/config/same.xml", "same"}, {"base/config/changed.xml", "old"}}) {
        base.putNextEntry(new ZipEntry(entry[0]));
        base.write(entry[1].getBytes(StandardCharsets.UTF_8));
      }
    }
    write(app, "config/changed.xml", "new");
    write(app, "config/added.xml", "add");
    // The class file, the classes folder and the scratch folder (named by -e) are each left out;
    // classes/out.txt is dropped without being named in -e.
    write(app, "config/Built.class", "x");
    write(app, "classes/out.txt", "x");
    write(app, "scratch/notes.txt", "x");
    File zip = new File(tmp.getRoot(), "changed.zip");

    new ChangedConfigZipToolMain().execute(new String[] {"-a", app.getPath(), "-o", zip.getPath(), "-e", "scratch"});

    List<String> names = new ArrayList<>();
    try (ZipFile changed = new ZipFile(zip)) {
      // Directory entries are skipped so that only file names are compared.
      changed.stream().filter(entry -> !entry.isDirectory()).forEach(entry -> names.add(entry.getName()));
    }
    // The names are sorted because the test does not rely on the order of entries in the zip.
    Collections.sort(names);
    assertEquals(List.of("config/added.xml", "config/changed.xml"), names);

    // No -a is given, so the tool works on the process's working folder, app; the output lies
    // inside the module it zips, and the check below shows it does not add itself.
    ToolProcess.runIn(app, true, ChangedConfigZipToolMain.class.getName(), "-o", "modules/configuration/inner.zip", "-e", "scratch");
    try (ZipFile inner = new ZipFile(new File(app, "modules/configuration/inner.zip"))) {
      assertNull(inner.getEntry("inner.zip"));
    }
  }

  @Test
  public void writesTheZipToAPathWithASpace() throws Exception {
    File app = tmp.newFolder("app");
    write(app, "config/added.xml", "add");
    try (ZipOutputStream base = new ZipOutputStream(new FileOutputStream(new File(app, "modules/base.zip")))) {
      // The base entry is empty, so added.xml is the only file base.zip lacks.
      base.putNextEntry(new ZipEntry("base/config/same.xml"));
    }
    // The folder name holds a space, and the tool must still write the zip there.
    File zip = new File(tmp.newFolder("my reports"), "changed.zip");

    new ChangedConfigZipToolMain().execute(new String[] {"-a", app.getPath(), "-o", zip.getPath()});

    try (ZipFile changed = new ZipFile(zip)) {
      assertEquals("add", new String(changed.getInputStream(changed.getEntry("config/added.xml")).readAllBytes(),
          StandardCharsets.UTF_8));
    }
  }

  private static void write(File app, String path, String text) throws Exception {
    // Every path is written under modules/configuration, the customer module; the parent folders
    // are made first.
    File file = new File(app, "modules/configuration/" + path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }
}
