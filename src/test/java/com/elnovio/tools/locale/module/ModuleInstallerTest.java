/*
 * Builds an application folder with root and configuration poms, an upgrade.properties naming a
 * staging folder, and a zipped base module. It then packs a localized module "fr" into a zip
 * holding metadata.xml, installation, upgrade and uninstall step files, a pom, properties, a
 * typelist extension and a checksum. The tests run ModuleInstaller on these zips: one goes through
 * install, upgrade and uninstall in turn, and the others cover include patterns, a properties file
 * that cannot be merged, and a failing step that must be reverted.
 */
package com.elnovio.tools.locale.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.file.IResourceUtil;
import com.elnovio.tools.DataModelApp;
import com.elnovio.tools.ToolProcess;
import com.elnovio.tools.locale.module.util.IDirectoryChecksum;
import com.elnovio.tools.locale.module.util.WildcardInclusiveResourceFilter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOCase;

import org.junit.Test;

public class ModuleInstallerTest {
  /**
   * Opening of a step element. The class attribute is finished by appending a step class name
   * relative to the step package.
   */
  private static final String STEP = "<step class=\"com.elnovio.tools.locale.module.step.";
  /**
   * DISPLAY and TYPELIST are paths inside the module zip. Once installed, the same files sit under
   * modules/ in the application.
   */
  private static final String DISPLAY = "fr/config/locale/fr_FR/display.properties";
  private static final String TYPELIST = "fr/config/extensions/typelist/ClaimState.ttx";

  /** An application folder with its root and configuration poms and the base configuration. */
  private static DataModelApp app() throws Exception {
    DataModelApp app = new DataModelApp();
    app.write("pom.xml", "<project><artifactId>app</artifactId><modules><module>modules/configuration</module></modules></project>");
    app.write("modules/configuration/pom.xml", "<project><artifactId>configuration</artifactId></project>");
    // Staging folder used by the upgrade steps, placed inside the application folder.
    app.write("modules/ant/upgrade.properties", "upgrader.localized.staging.dir=" + app.dir.resolve("staging"));
    // The base configuration is zipped with a base/ prefix into modules/base.zip.
    File base = Files.createTempDirectory("base").toFile();
    ToolProcess.write(base, "base/config/locale/en_US/display.properties", "Web.Save=Save\n");
    zip(base.toPath(), app.dir.resolve("modules/base.zip"));
    return app;
  }

  private static void module(DataModelApp app, String zip, String version, String display) throws Exception {
    module(app, zip, version, display, null);
  }

  /**
   * Zips the localized module fr of that version, with its steps and checksum, into the application
   * folder; with include patterns, its installation validates and checksums only the files they match.
   */
  private static void module(DataModelApp app, String zip, String version, String display, String[] include) throws Exception {
    // Each call builds the module in a fresh temporary folder, so the two versions in one test do
    // not mix.
    File dir = Files.createTempDirectory("fr").toFile();
    // The module starts as NOT_INSTALLED. The tests expect install to switch it to INSTALLED and
    // uninstall to switch it back.
    ToolProcess.write(dir, "metadata.xml", "<metadata xmlns=\"http://elnovio.com/module/metadata\" name=\"fr\" type=\"language\" "
        + "min-version=\"1.0\" supported-application=\"cc\" install-status=\"NOT_INSTALLED\"/>");
    // With include patterns, this text closes the class attribute itself, adds the include array
    // and a case-sensitive IOCase argument, and ends with "</step>". Because it ends with ">",
    // steps() appends nothing more.
    ToolProcess.write(dir, "installation.xml", steps("installation", "install_steps", "preinstall.ValidateModule" + (include == null ? ""
        : "\"><arg name=\"include\" type=\"[Ljava.lang.String;\"><value>" + String.join("</value><value>", include)
        + "</value></arg><arg name=\"caseSensitive\" type=\"org.apache.commons.io.IOCase\"><value>SENSITIVE</value></arg></step>"),
        "install.ExtractModule", "install.CopyMetaDataXML", "install.CopyLocalizedModuleZip",
        "install.ModifyConfigurationModuleDependency", "install.MarkInstalled"));
    ToolProcess.write(dir, "upgrade.xml", steps("upgrade", "upgrade_steps", "preinstall.ValidateModuleAlreadyInstalled",
        "upgrade.SetupStagingDir", "upgrade.MergeDisplayProperties", "upgrade.CopyModuleFromStaging", "install.CopyLocalizedModuleZip"));
    // The exclude patterns keep metadata.xml and the .ttx file through uninstall. The test later
    // expects both to remain.
    ToolProcess.write(dir, "uninstall.xml", steps("uninstall", "uninstall_steps", "preinstall.ValidateModuleAlreadyInstalled",
        "uninstall.RemoveConfigurationModuleDependency", "uninstall.MarkNotInstalled", "uninstall.SoftUninstallModule\">"
        + "<arg name=\"exclude\" type=\"[Ljava.lang.String;\"><value>*metadata.xml</value><value>*.ttx</value></arg></step>"));
    ToolProcess.write(dir, "fr/pom.xml", "<project><groupId>com.example.lang</groupId><artifactId>fr</artifactId><version>"
        + version + "</version></project>");
    ToolProcess.write(dir, DISPLAY, display);
    ToolProcess.write(dir, TYPELIST, "<typelistextension name=\"ClaimState\"><typecode code=\"reopened\"/></typelistextension>");
    // The checksum covers the whole folder, or with include patterns only the files they match
    // case-sensitively. It is written into the folder before zipping, so the archive contains it.
    try (OutputStream out = Files.newOutputStream(dir.toPath().resolve("checksum.fp"))) {
      (include == null ? new IDirectoryChecksum(IResourceUtil.toIDirectory(dir)) : new IDirectoryChecksum(IResourceUtil.toIDirectory(dir),
          new WildcardInclusiveResourceFilter(include, IOCase.SENSITIVE))).export(out);
    }
    zip(dir.toPath(), app.dir.resolve(zip));
  }

  /**
   * A steps file: one pre-install step, then the operation's steps (a step's name, or its name and
   * the rest of its element), which the installed module's removal reverts.
   */
  private static String steps(String root, String operation, String preInstall, String... steps) {
    // A step that ends with ">" is taken as already closed. Any other step gets '"/>'. For
    // example, steps("u", "op", "preinstall.V", "a") gives <u ...><pre_install_steps><step
    // class="...preinstall.V"/></pre_install_steps><op><step
    // class="...a"/><revert_steps>...</revert_steps></op><verify_steps/></u>. The revert steps sit
    // inside the operation element.
    StringBuilder xml = new StringBuilder("<" + root + " xmlns=\"http://elnovio.com/module/installation\"><pre_install_steps>"
        + STEP + preInstall + (preInstall.endsWith(">") ? "" : "\"/>") + "</pre_install_steps><" + operation + ">");
    for (String step : steps) {
      xml.append(STEP).append(step).append(step.endsWith(">") ? "" : "\"/>");
    }
    return xml + "<revert_steps>" + STEP + "revert.RemoveInstalledModule\"/></revert_steps></" + operation
        + "><verify_steps/></" + root + ">";
  }

  /**
   * The file list is collected first, so the walk stream is closed before any zip entry is
   * written. Only regular files become entries, named relative to dir, so dir itself is the
   * archive root.
   */
  private static void zip(Path dir, Path zip) throws Exception {
    List<Path> files;
    try (Stream<Path> walk = Files.walk(dir)) {
      files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
    }
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      for (Path file : files) {
        out.putNextEntry(new ZipEntry(dir.relativize(file).toString()));
        out.write(Files.readAllBytes(file));
      }
    }
  }

  @Test
  public void installsUpgradesAndUninstallsALocalizedModule() throws Exception {
    DataModelApp app = app();
    // First install of version 1.0, from the zip in the application folder.
    module(app, "fr.zip", "1.0", "Web.Greeting=Bonjour\nWeb.Save=Enregistrer\n");
    DataModelApp.Run run = app.run(ModuleInstaller.class, "-moduleFile", "fr.zip");
    assertEquals(run.log, 0, run.exitCode);
    // The configuration pom gains a dependency on fr 1.0 and the root pom gains the module.
    assertTrue(app.read("modules/configuration/pom.xml").contains("<artifactId>fr</artifactId>\n      <version>1.0</version>"));
    assertTrue(app.read("pom.xml").contains("<module>modules/fr</module>"));
    assertTrue(app.read("modules/fr/metadata.xml").contains("install-status=\"INSTALLED\""));

    // Stands for local edits to the installed module: Web.Save is changed and Web.Mine is added.
    app.write("modules/" + DISPLAY, "Web.Greeting=Bonjour\nWeb.Save=Sauver\nWeb.Mine=A moi\n");
    module(app, "fr-2.zip", "2.0", "Web.Greeting=Salut\nWeb.Save=Enregistrer\nWeb.New=Nouveau\n");
    run = app.run(ModuleInstaller.class, "-moduleFile", "fr-2.zip", "-installType", "upgrade");
    assertEquals(run.log, 0, run.exitCode);
    // After the upgrade, Greeting takes 2.0's value and New is added. The local Save=Sauver and
    // Mine are kept, since 2.0 left Save as it was in 1.0. Comment lines are stripped and the
    // result is sorted.
    assertEquals("Web.Greeting=Salut\nWeb.Mine=A moi\nWeb.New=Nouveau\nWeb.Save=Sauver\n",
        app.read("modules/" + DISPLAY).replaceAll("#.*\n", ""));

    // Uninstall names the module, fr, not a zip.
    run = app.run(ModuleInstaller.class, "-moduleFile", "fr", "-installType", "uninstall");
    assertEquals(run.log, 0, run.exitCode);
    assertFalse(app.read("modules/configuration/pom.xml").contains("fr"));
    assertFalse(app.dir.resolve("modules/" + DISPLAY).toFile().exists());
    assertTrue(app.read("modules/fr/metadata.xml").contains("install-status=\"NOT_INSTALLED\""));
    // The uninstall keeps the typelist extension but expects its typecode marked retired="true".
    assertTrue(app.read("modules/" + TYPELIST).contains("<typecode code=\"reopened\" retired=\"true\"/>"));
  }

  @Test
  public void validatesOnlyTheFilesTheIncludePatternsMatch() throws Exception {
    DataModelApp app = app();
    // Validation and the checksum cover only the module folder and what lies under it, and install
    // must still succeed.
    module(app, "fr.zip", "1.0", "Web.Save=Enregistrer\n", new String[] {"*/fr", "*/fr/*"});
    DataModelApp.Run run = app.run(ModuleInstaller.class, "-moduleFile", "fr.zip");
    assertEquals(run.log, 0, run.exitCode);
  }

  @Test
  public void failsTheUpgradeWhenAFileCannotBeMerged() throws Exception {
    DataModelApp app = app();
    module(app, "fr.zip", "1.0", "Web.Save=Enregistrer\n");
    assertEquals(0, app.run(ModuleInstaller.class, "-moduleFile", "fr.zip").exitCode);
    app.write("modules/" + DISPLAY, "Web.Save=\\uZZZZ\n");
    module(app, "fr-2.zip", "2.0", "Web.Save=Sauver\n");

    DataModelApp.Run run = app.run(ModuleInstaller.class, "-moduleFile", "fr-2.zip", "-installType", "upgrade");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("ERROR Malformed \\uxxxx encoding"));
  }

  @Test
  public void revertsTheInstallationWhenAStepFails() throws Exception {
    DataModelApp app = app();
    // The configuration pom is no longer a project element, so the step that adds the dependency
    // fails with "This is not a pom.xml file".
    app.write("modules/configuration/pom.xml", "<projet/>");
    module(app, "fr.zip", "1.0", "Web.Save=Enregistrer\n");

    DataModelApp.Run run = app.run(ModuleInstaller.class, "-moduleFile", "fr.zip", "-installType", "install");
    assertNotEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("ERROR This is not a pom.xml file"));
    // The module was already extracted by an earlier step, and the revert step must remove
    // modules/fr again.
    assertFalse(app.dir.resolve("modules/fr").toFile().exists());
  }
}
