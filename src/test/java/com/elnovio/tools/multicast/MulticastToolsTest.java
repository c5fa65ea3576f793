/*
 * Runs the multicast tools as separate Java processes restricted to the loopback address, and
 * checks their printed output. The first test starts the sniffer in the background, has
 * MulticastPing send three packets to the same group and port, and counts the sniffer's receipt
 * lines. The second runs UDPTool listening and pinging at once, so that its own pings come back to
 * it.
 */
package com.elnovio.tools.multicast;

import static com.elnovio.tools.ToolProcess.bashOnLoopbackOnly;
import static com.elnovio.tools.ToolProcess.javaCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.tools.multicast.udp.UDPTool;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class MulticastToolsTest {

  @Test
  public void snifferPrintsEachPacketThePingSends() throws Exception {
    // sleep 3 gives the sniffer time to open its socket before the first ping, and timeout 8 ends
    // it after the pings have gone out.
    String out = bashOnLoopbackOnly(20,
        "(timeout 8" + javaCommand(LocalMulticastSniffer.class.getName(), "239.1.2.3", "45566") + " &) ; sleep 3;"
            + javaCommand(MulticastPing.class.getName(), "239.1.2.3", "45566", "3") + "; sleep 1");
    assertTrue(out, out.contains("Opened socket on port 45566 and address 239.1.2.3"));
    Matcher received = Pattern.compile("Received a multicast packet of length 18 on port 45566 and address /127.0.0.1").matcher(out);
    int count = 0;
    while (received.find()) {
      count++;
    }
    // Exactly three matches, one per ping, so a lost or duplicated packet fails the test.
    assertEquals(out, 3, count);
  }

  @Test
  public void udpToolPingsReachItsOwnListeners() throws Exception {
    // ttl=0 keeps the multicast pings on this host. The trailing true makes the shell line succeed
    // even though timeout kills UDPTool.
    String out = bashOnLoopbackOnly(20, "timeout 5" + javaCommand(UDPTool.class.getName(),
        "-loginterval", "1", "-udplisten", "47001", "-mcastlisten", "239.1.2.3:45567",
        "-udpping", "127.0.0.1:47001,numPackets=3", "-mcastping", "239.1.2.3:45567,numPackets=2,ttl=0") + "; true");
    assertTrue(out, out.contains("Received UDP packet 2 from /127.0.0.1"));
    assertTrue(out, out.contains("Received multicast packet 1 from /127.0.0.1:45567 with contents Ping"));
    // No report of a missing packet and no exception may appear anywhere in the output.
    assertTrue(out, !out.contains("Missing") && !out.contains("Exception"));
  }
}
