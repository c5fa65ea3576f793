package com.elnovio.tools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A small application folder holding a data model (see README, "The data model"): two entities with
 * a foreign key between them, a typelist and an extension of the customer's. Its tools are started
 * in their own JVM, in that folder, as README starts them.
 */
public final class DataModelApp {
  public final Path dir;

  public DataModelApp() throws Exception {
    dir = Files.createTempDirectory("app");
    write("version.properties", "app.name=Claims\napp.code=cc\napp.version=1.0\n");
    write("modules/configuration/config/registry-gosu.xml", "<registry/>");
    write("modules/base/config/datatypes/varchar.dti",
        "<datatype valueType=\"java.lang.String\"><parameter name=\"size\" type=\"java.lang.Integer\" required=\"true\"/></datatype>");
    write("modules/base/config/metadata/entity/Claim.eti",
        "<entity entity=\"Claim\" table=\"claim\" type=\"retireable\">"
        + "<column name=\"ClaimNumber\" type=\"varchar\" nullok=\"false\"><columnParam name=\"size\" value=\"40\"/></column>"
        + "<typekey name=\"State\" typelist=\"ClaimState\"/><array name=\"Notes\" arrayentity=\"Note\" arrayfield=\"Claim\"/>"
        + "<index name=\"claimnumber_u\" unique=\"true\"><indexcol name=\"ClaimNumber\"/></index></entity>");
    write("modules/base/config/metadata/entity/Note.eti",
        "<entity entity=\"Note\" table=\"note\" type=\"editable\"><foreignkey name=\"Claim\" fkentity=\"Claim\"/></entity>");
    write("modules/base/config/metadata/typelist/ClaimState.tti",
        "<typelist name=\"ClaimState\" desc=\"State of a claim\"><typecode code=\"open\" name=\"Open\" desc=\"Being worked on\"/>"
        + "<typecode code=\"closed\" name=\"Closed\" desc=\"Done\"/></typelist>");
    write("modules/configuration/config/extensions/entity/Claim.etx",
        "<extension entityName=\"Claim\"><column name=\"LossCause_Ext\" type=\"varchar\">"
        + "<columnParam name=\"size\" value=\"60\"/></column></extension>");
  }

  public void write(String file, String text) throws Exception {
    Path path = dir.resolve(file);
    Files.createDirectories(path.getParent());
    Files.write(path, text.getBytes(StandardCharsets.UTF_8));
  }

  public String read(String file) throws Exception {
    return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
  }

  /** Starts the main class in the application folder; returns what it printed and its exit code. */
  public Run run(Class<?> mainClass, String... args) throws Exception {
    Process process = new ProcessBuilder(ToolProcess.command(mainClass.getName(), args)).directory(dir.toFile()).redirectErrorStream(true).start();
    Run run = new Run();
    run.log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    run.exitCode = process.waitFor();
    return run;
  }

  public static class Run {
    public String log;
    public int exitCode;
  }
}
