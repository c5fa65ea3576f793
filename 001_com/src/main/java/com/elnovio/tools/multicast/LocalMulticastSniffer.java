package com.elnovio.tools.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Listens on a specified port and address for any incoming multicast packets.
 * Pass the address and the port (in that order) on the command line.
 */
public class LocalMulticastSniffer {
  private int _port;
  private String _address;
  private MulticastSocket _socket;

  public static void main(String[] args) {
    if (args.length != 2) {
      System.out.println("Usage is LocalMulticastSniffer <address> <port>");
    } else {
      // The address comes first on the command line, but the constructor takes the port first. A
      // non-numeric port throws NumberFormatException.
      LocalMulticastSniffer sniffer = new LocalMulticastSniffer(Integer.parseInt(args[1]), args[0]);
      sniffer.sniffPackets();
    }
  }

  public LocalMulticastSniffer(int port, String address) {
    _port = port;
    _address = address;
    try {
      // Open failures are only printed. _socket then stays null, so sniffPackets returns at once.
      openSocket();
    } catch (UnknownHostException e) {
      System.out.println("Unknown host exception when opening socket:");
      e.printStackTrace();
    } catch (IOException e) {
      System.out.println("IOException when opening socket:");
      e.printStackTrace();
    }
  }

  private void openSocket() throws UnknownHostException, IOException {
    _socket = new MulticastSocket(_port);
    _socket.joinGroup(InetAddress.getByName(_address));
    System.out.println("Opened socket on port " + _port + " and address " + _address);
  }

  /**
   * Receives packets one at a time and calls handleIncomingPacket on each one.
   * Loops until the socket is set to null.
   */
  private void sniffPackets() {
    // Any datagram longer than 65000 bytes is cut to the buffer size.
    byte receiveBuffer[] = new byte[65000];
    DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

    while (_socket != null) {
      try {
        // receive() shrinks the packet length to the last datagram's size, so it is reset to the
        // full buffer before each call.
        packet.setData(receiveBuffer, 0, receiveBuffer.length);
        _socket.receive(packet); // blocks
        handleIncomingPacket(packet);
      } catch (IOException e) {
        System.out.println("IOException receiving a packet:");
        e.printStackTrace();
        // Avoid pegging CPU with IOExceptions
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          // Doesn't matter
        }
      }
    }
  }

  private void handleIncomingPacket(DatagramPacket packet) {
    System.out.println(new Date().toString() + ": Received a multicast packet of length " + packet.getLength() + " on port " + packet.getPort() + " and address " + packet.getAddress());
  }

}
