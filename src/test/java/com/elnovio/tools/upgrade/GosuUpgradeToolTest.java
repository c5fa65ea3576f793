/*
 * Runs the Gosu upgrade tool as a separate Java process in a temporary application folder, with a
 * small shell script first on PATH answering to the name p4. The folder holds a registry file, an
 * Account class with Owner and Balance properties, and a class that assigns a string to an int,
 * reads both properties in lower case and returns a long from an int function. The test then
 * checks the tool's summary line, the rewritten class text, and that the script was asked to open
 * the class's absolute path for edit exactly once.
 */
package com.elnovio.tools.upgrade;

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

public class GosuUpgradeToolTest {
  private static final String CLASS = "modules/configuration/gsrc/com/elnovio/tools/upgrade/gosu/TestClassMethodAccess1.gs";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void rewritesTheClassPassAfterPassOpeningItInPerforceBeforeEachWrite() throws Exception {
    File app = tmp.getRoot();
    write(app, "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(app, "modules/configuration/gsrc/com/elnovio/tools/upgrade/gosu/Account.gs", "package com.elnovio.tools.upgrade.gosu\n\n"
        + "class Account {\n  var _owner : String as Owner\n  var _balance : long as Balance\n}\n");
    write(app, CLASS, "package com.elnovio.tools.upgrade.gosu\n\nclass TestClassMethodAccess1 {\n"
        + "  var _count : int = \"12\"\n\n  function days(account : Account) : int {\n"
        + "    if (account.owner != null) {\n      return account.balance\n    }\n    return 0\n  }\n}\n");
    // Stands in for the version-control client: records what it is asked to open.
    write(app, "bin/p4", "#!/bin/sh\necho \"$1 $2\" >> p4.log\n");
    // Without the execute bit the shell would not run the script when the tool invokes p4, and the
    // PATH lookup would move on to any other p4.
    new File(app, "bin/p4").setExecutable(true);

    // Putting app/bin ahead of the inherited PATH makes the recording script shadow any installed
    // client for this process only.
    String out = bash(app, Map.of("PATH", app + "/bin:" + System.getenv("PATH")), 60,
        javaCommand(GosuUpgradeTool.class.getName()));

    // The whole output is the failure message, so a missing summary shows what the tool printed;
    // four updates come from parseInt, the two property case fixes and the "as int" cast.
    assertTrue(out, out.contains("4 total updates 1 steps  - com.elnovio.tools.upgrade.gosu.TestClassMethodAccess1"));
    assertEquals("package com.elnovio.tools.upgrade.gosu\n\nclass TestClassMethodAccess1 {\n"
        + "  var _count : int = java.lang.Integer.parseInt(\"12\")\n\n  function days(account : Account) : int {\n"
        + "    if (account.Owner != null) {\n      return account.Balance as int\n    }\n    return 0\n  }\n}\n",
        read(app, CLASS));
    // The log holds one line, so the class was opened once for edit even though four updates were
    // made.
    assertEquals("edit " + new File(app, CLASS).getAbsolutePath() + "\n", read(app, "p4.log"));
  }
}
