/*
 * Joins the multicast group at the given address and port, sends the requested number of datagrams
 * with a fixed text payload to that same group and port, then closes the socket. main reads the
 * address, port and count from its three arguments. The constructor opens and joins the socket, so
 * a failure there ends the run with IllegalStateException before any packet is sent.
 */
package com.elnovio.tools.multicast;

import gw.util.StreamUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * Pings a multicast socket at a specified address and port a specified number
 * of times.
 */
public class MulticastPing {
  private int _port;
  private String _address;
  private MulticastSocket _socket;

  public static void main(String[] args) {
    if (args.length != 3) {
      System.out.println("Usage is LocalMulticastSniffer <address> <port> <num packets>");
    } else {
      MulticastPing ping = new MulticastPing(Integer.parseInt(args[1]), args[0]);
      ping.sendPackets(Integer.parseInt(args[2]));
      ping.closeSocket();
    }
  }

  public MulticastPing(int port, String address) {
    _port = port;
    _address = address;
    try {
      openSocket();
    } catch (UnknownHostException e) {
      System.out.println("Unknown host exception when opening socket:");
      throw new IllegalStateException("Could not open multicast socket", e);
    } catch (IOException e) {
      System.out.println("IOException when opening socket:");
      throw new IllegalStateException("Could not open multicast socket", e);
    }
  }

  private void openSocket() throws UnknownHostException, IOException {
    _socket = new MulticastSocket(_port);
    _socket.joinGroup(InetAddress.getByName(_address));
  }

  /**
   * A count of zero or less sends nothing.
   */
  private void sendPackets(int numPackets) {
    for (int i = 0; i < numPackets; i++) {
      sendPingPacket();
    }
  }

  /**
   * The address is resolved again for each packet, and a send failure is printed without stopping
   * the loop, so later packets are still attempted.
   */
  private void sendPingPacket() {
    try {
      byte[] data = StreamUtil.toBytes("Hello Other Server");
      _socket.send(new DatagramPacket(data, 0, data.length, InetAddress.getByName(_address), _port));
    } catch (IOException e) {
      System.out.println("IOException while sending ping packet:");
      e.printStackTrace();
    }
  }

  /**
   * Called only from main, after all sends have finished.
   */
  private void closeSocket() {
    _socket.close();
  }

}
