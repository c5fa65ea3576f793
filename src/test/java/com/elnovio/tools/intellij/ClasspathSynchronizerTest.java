/*
 * Runs ClasspathSynchronizer in a separate JVM against an IntelliJ project file and a library
 * folder built under the temporary folder. It then compares the classPath element of the
 * ".synched" file it writes beside the project file.
 */
package com.elnovio.tools.intellij;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClasspathSynchronizerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The tool's paths (c:/dev/cc.ipr and its lib folder) are relative to the working folder here. */
  @Test
  public void replacesTheClassPathRootsWithJdkOutputToolsAndEachLibFile() throws Exception {
    // One jar in the lib folder, so exactly one library root is expected.
    File lib = new File(tmp.getRoot(), "c:/java/jakarta-tomcat-3.3.1/webapps/cc/WEB-INF/lib");
    lib.mkdirs();
    new File(lib, "a.jar").createNewFile();
    File ipr = new File(tmp.getRoot(), "c:/dev/cc.ipr");
    ipr.getParentFile().mkdirs();
    // The old simple jar root must be gone after the run, while the output root survives.
    Files.write(ipr.toPath(), ("<project><component><classPath><root>"
        + "<root type=\"simple\" url=\"jar://old.jar!/\"/><root type=\"output\"/>"
        + "</root></classPath></component></project>").getBytes(StandardCharsets.UTF_8));

    // A run that prints nothing counts as success.
    String out = bash(tmp.getRoot(), Map.of(), 30, javaCommand(ClasspathSynchronizer.class.getName()));

    assertEquals("", out);
    String synched = new String(Files.readAllBytes(new File(ipr.getPath() + ".synched").toPath()), StandardCharsets.UTF_8);
    // The expected order is a JDK root, then the output root, then a tools jar, then one root per
    // lib file. The "+ 12" is the length of "</classPath>", so the closing tag is included, and
    // line separators are normalized to "\n".
    assertEquals(String.join("\n",
        "<classPath>",
        "      <root>",
        "        <root name=\"java version &quot;1.4.1_01&quot;\" rootType=\"classPath\" type=\"jdk\"/>",
        "        <root type=\"output\"/>",
        "        <root type=\"simple\" url=\"jar://C:/java/jdk1.3.1_03/lib/tools.jar!/\"/>",
        "        <root type=\"simple\" url=\"jar://c:/java/jakarta-tomcat-3.3.1/webapps/cc/WEB-INF/lib/a.jar!/\"/>",
        "      </root>",
        "    </classPath>"),
        synched.substring(synched.indexOf("<classPath>"), synched.indexOf("</classPath>") + 12).replace(System.lineSeparator(), "\n"));
  }
}
