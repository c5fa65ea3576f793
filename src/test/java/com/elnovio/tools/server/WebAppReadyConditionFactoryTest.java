/*
 * Serves a fixed ping reply from a local HTTP server and runs ServiceWaiterMain with
 * WebAppReadyConditionFactory against it. suite.properties maps the app code cc to the server's
 * URL, so waiting for cc reaches /cc/ping and reports the run level from the JSON body. The app
 * code xx has no URL entry and is reported as unknown.
 */
package com.elnovio.tools.server;

import static com.elnovio.tools.ToolProcess.runIn;
import static com.elnovio.tools.ToolProcess.write;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.services.ServiceWaiterMain;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ServiceWaiterMain waits for an application whose ping, served on 127.0.0.1, names its run level. */
public class WebAppReadyConditionFactoryTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void waitsForTheApplicationsPingAndRefusesAnUnknownApplication() throws Exception {
    // Port 0 lets the system pick a free port, which is read back when suite.properties is
    // written.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/cc/ping", exchange -> {
      byte[] body = "{\"runLevelName\":\"NODAEMONS\"}".getBytes(StandardCharsets.UTF_8);
      // Sending the exact body length gives the reply a fixed length instead of chunked transfer.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      write(tmp.getRoot(), "modules/configuration/config/registry-gosu.xml", "<registry/>");
      write(tmp.getRoot(), "suite.properties", "cc.url=http://127.0.0.1:" + server.getAddress().getPort() + "/cc\n");
      String ready = runIn(tmp.getRoot(), true, ServiceWaiterMain.class.getName(),
          "-c", WebAppReadyConditionFactory.class.getName(), "-t", "20s", "cc");
      assertTrue(ready, ready.contains("Application cc is at run level NODAEMONS"));

      String unknown = runIn(tmp.getRoot(), false, ServiceWaiterMain.class.getName(),
          "-c", WebAppReadyConditionFactory.class.getName(), "-t", "20s", "xx");
      assertTrue(unknown, unknown.contains("Could not determine URL info for app 'xx'"));
    } finally {
      // The server stops at once, even when an assertion fails.
      server.stop(0);
    }
  }
}
