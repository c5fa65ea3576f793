package servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.Test;

/**
 * Starts the cluster tester twice as README says (002_com/jetty.xml, on 127.0.0.1) and asks each
 * instance for the cluster's members. It runs in the pom's "cluster" test execution, whose JVM
 * takes -Djava.net.preferIPv4Stack=true and -Djdk.net.hosts.file=target/cluster-hosts: the
 * channel refuses a hostname that resolves to a loopback address, so the file written here maps
 * the hostname to the machine's own address, with README's command.
 */
public class StartupServletIT {

  @Test
  public void getMembersListsBothInstancesOnEach() throws Exception {
    new ProcessBuilder("sh", "-c",
        "printf '127.0.0.1 localhost\\n%s %s\\n' \"$(hostname -I | cut -d' ' -f1)\" \"$(hostname)\"")
        .redirectOutput(new File("target/cluster-hosts")).start().waitFor();
    Server first = start();
    Server second = start();
    try {
      String onFirst = "";
      String onSecond = "";
      // The second instance joins within seconds; give the views time to settle.
      for (int i = 0; i < 40 && !(onFirst.split(", ").length == 2 && onFirst.equals(onSecond)); i++) {
        Thread.sleep(500);
        onFirst = members(first);
        onSecond = members(second);
      }
      assertEquals(onFirst, 2, onFirst.split(", ").length);
      assertEquals(onFirst, onSecond);
    } finally {
      first.stop();
      second.stop();
    }
  }

  private static Server start() throws Exception {
    XmlConfiguration configuration = new XmlConfiguration(Resource.newResource("002_com/jetty.xml"));
    configuration.getProperties().put("jetty.http.port", "0");
    Server server = (Server) configuration.configure();
    server.start();
    return server;
  }

  private static String members(Server server) throws Exception {
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/StartupServlet?GetMembers=x").openStream()) {
      Matcher found = Pattern.compile("Cluster members found: (.*)")
          .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      return found.find() ? found.group(1).trim() : "";
    }
  }
}
