/*
 * Starts ExternalGenerator in its own JVM over the DataModelApp folder, after adding a plugins
 * file that names one plugin interface and an external-types list that names a type the model
 * lacks. It then checks that the run exits 0 and logs the unresolved type. It also checks that
 * Java sources are written for the entity, the typelist and the plugin, and that every source
 * written under out compiles with the system Java compiler against the test class path.
 */
package com.elnovio.commons.entity.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.DataModelApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class ExternalGeneratorTest {

  @Test
  public void writesExternalClassesOfTheDataModelAndPluginsThatCompile() throws Exception {
    // The constructor has already written the Claim and Note entities, the ClaimState typelist and
    // the Claim extension that the generated classes below are read from.
    DataModelApp app = new DataModelApp();
    // The plugin key has an empty value, yet the run is expected to write an interface for it
    // under out/cc, with one getProperties method.
    app.write("modules/configuration/config/plugins.properties", "gw.plugin.extconfig.ExternalConfigurationProviderPlugin=\n");
    // The model has Claim but no Claims, so this entry is reported as not found while the run
    // still exits 0.
    app.write("modules/configuration/config/externaltypes.lst", "entity.Claims\n");

    // Every file read back afterwards lies below out/cc, the folder named by the two options.
    DataModelApp.Run run = app.run(ExternalGenerator.class, "-productName", "cc", "-outputRoot", "out");
    assertEquals(run.log, 0, run.exitCode);
    assertTrue(run.log, run.log.contains("Could not find type \"entity.Claims\" referenced in file "));

    String claim = app.read("out/cc/entity/Claim.java");
    assertTrue(claim, claim.contains("public class Claim {\n"));
    // ClaimNumber is declared nullok="false", which is why its getter carries the non-null note;
    // the Notes array of Note entities becomes a Note[] setter.
    assertTrue(claim, claim.contains("  /**  NOTE: when inserting a Claim this field must be non-null. */\n"
        + "  public java.lang.String getClaimNumber() {\n    return _ClaimNumber;\n  }\n"));
    assertTrue(claim, claim.contains("  public void setNotes(cc.entity.Note[] value) {\n"));
    // The typecode "open" of ClaimState becomes the upper-case constant OPEN, built from its code.
    assertTrue(app.read("out/cc/typekey/ClaimState.java").contains(
        "  public static final ClaimState OPEN = new ClaimState(\"open\");\n"));
    assertTrue(app.read("out/cc/gw/plugin/extconfig/ExternalConfigurationProviderPlugin.java").contains(
        "public interface ExternalConfigurationProviderPlugin {\n\n  java.util.Map getProperties();\n}\n"));

    // The first four words are the -d and -cp options with their values; the source paths are
    // appended after them.
    List<String> javac = new ArrayList<>(Arrays.asList("-d", app.dir.resolve("classes").toString(),
        "-cp", System.getProperty("java.class.path")));
    try (Stream<Path> files = Files.walk(app.dir.resolve("out"))) {
      javac.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
    }
    // Subtracting the four option words leaves the number of .java files found under out, which
    // must be exactly 7.
    assertEquals(7, javac.size() - 4);
    // Null streams make the compiler use the standard ones; it returns 0 only when every listed
    // source compiles.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
  }
}
