/*
 * Runs ServiceWaiterMain with JDBCConnectConditionFactory against the H2 URL written into
 * database-config.xml, twice. The first run has no database on the port and a 2s limit, and must
 * time out with exit code 1. The second run has an H2 TCP server starting two seconds after the
 * waiter, and must connect and exit with 0.
 */
package com.elnovio.tools.services;

import static com.elnovio.tools.ToolProcess.bash;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.db.JDBCConnectConditionFactory;

import java.net.ServerSocket;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Waits for an H2 database served on 127.0.0.1 that comes up after the waiter starts. */
public class ServiceWaiterMainTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void waitsUntilTheDatabaseAnswersAndGivesUpAfterTheTimeout() throws Exception {
    // Opening and closing a socket on port 0 finds a port that is free now, and the H2 server
    // binds it later.
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    write(tmp.getRoot(), "modules/configuration/config/registry-gosu.xml", "<registry/>");
    write(tmp.getRoot(), "modules/configuration/config/database-config.xml", "<database-config><database dbtype=\"h2\">"
        + "<dbcp-connection-pool jdbc-url=\"jdbc:h2:tcp://127.0.0.1:" + port + "/mem:waited\"/></database></database-config>");
    String waiter = javaCommand(ServiceWaiterMain.class.getName(), "-c", JDBCConnectConditionFactory.class.getName(), "-t");

    String none = bash(tmp.getRoot(), Map.of(), 30, waiter + " 2s 2>&1; echo exit $?");
    assertTrue(none, none.contains("RuntimeException: Timed out") && none.endsWith("exit 1\n"));

    String server = javaCommand("org.h2.tools.Server", "-tcp", "-tcpPort", String.valueOf(port), "-ifNotExists")
        .replaceFirst("'-cp'", "'-Dh2.bindAddress=127.0.0.1' '-cp'");
    // The server starts in the background after a delay, with its output going to h2.log, and is
    // killed once the waiter ends. echo exit $? records the waiter's own exit code.
    String up = bash(tmp.getRoot(), Map.of(), 60,
        "(sleep 2; exec " + server + ") > h2.log & H2=$!; " + waiter + " 30s 2>&1; echo exit $?; kill $H2");
    assertTrue(up, up.contains("Waiting up to 30s") && up.contains("Connection established!") && up.endsWith("exit 0\n"));
  }
}
