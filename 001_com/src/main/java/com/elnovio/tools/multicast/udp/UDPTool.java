package com.elnovio.tools.multicast.udp;

import com.elnovio.commons.profiler.Profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a command-line interface for testing multicast communications
 * and/or UDP communications.
 *
 */
public class UDPTool
{
  private static final String VERSION  = "1.0";

  private static final int LINE_BREAK  = 70;

  private static final int INDENT      = 5;

  /**
   * The main method for this class.  Typically used from the command-line.
   * Usage is shown for no arguments or less than two.
   *
   * @param args The arguments for this command.  They should be in pairs
   *        as described in the printUsage method.
   */
  public static void main(String[] args)
  {
    // Fewer than two arguments cannot form a name/value pair, so the usage text is printed
    // instead.
    if (args.length < 2)
    {
      printUsage();
    }
    else
    {
      new UDPTool().parseArguments(args);
    }
  }

  /**
   * prints out instructions on how to use this class from the command-line.
   */
  private static void printUsage()
  {
    System.out.println("");
    System.out.println("UDP Tool v" + VERSION);
    System.out.println("");
    prettyPrintLine("The UDP tool can be used to listen or send to either multicast or UDP packets, and an arbitrary number of senders or listeners can be specified through a combination (including repeated usages) of the following flags:", LINE_BREAK, 0);
    System.out.println("");
    prettyPrintLine("-mcastping <address>:<port>,<action>,<ttl>", LINE_BREAK, 0);
    prettyPrintLine("Starts a multicast pinger that will send packets to the given multicast address and port, and action.  The ttl can be specified as ttl=x if desired.  The defalt is 1. ", LINE_BREAK, INDENT);
    System.out.println("");
    prettyPrintLine("-mcastlisten <address>:<port>", LINE_BREAK, 0);
    prettyPrintLine("Starts a multicast listener that will listen to the specified multicast address and port.", LINE_BREAK, INDENT);
    System.out.println("");
    prettyPrintLine("-udpping <address>:<port>,<action>", LINE_BREAK, 0);
    prettyPrintLine("Starts a UDP pinger that will send UDP packets to the given address and port, taking the specified action.", LINE_BREAK, INDENT);
    System.out.println("");
    prettyPrintLine("-udplisten <port>", LINE_BREAK, 0);
    prettyPrintLine("starts a UDP packet listener on the specified local port.", LINE_BREAK, INDENT);
    System.out.println("");
    prettyPrintLine("-loginterval <numpackets>", LINE_BREAK, 0);
    prettyPrintLine("Output will be logged for every <numpackets> sent or received.  If not specified, the default is 10.", LINE_BREAK, INDENT);
    System.out.println("");
    prettyPrintLine("For both ping options, <action> can take the form of either numPackets=x or repeat=x, where x is either a number of packets to send (in the first case) or a number of seconds to wait between packet sends (in the latter case).", LINE_BREAK, 0);
    System.out.println("");
    prettyPrintLine("Example:", LINE_BREAK, 0);
    prettyPrintLine("UDPTool -mcastping 228.9.9.9:45566,repeat=5,ttl=1 -udplisten 10223 -udplisten 3342 -udpping 192.168.1.23:4587,numPackets=10", LINE_BREAK, 0);
    System.out.println("");
    prettyPrintLine("This will start the tool up such that it pings 228.9.9.9:45566 every 5 seconds with a ttl of 1, listens for incoming UDP packets (non-multicast) on ports 10233 and 3342, and sends 10 packets in a row via UDP unicast to 192.168.1.23:4587.", LINE_BREAK, 0);
    System.out.println("");
  }

  /**
   * An internal convenience method for printing a string to the console with
   * line breaks and indents at the given line width.
   *
   * @param line The line to print
   * @param lineBreak The line width to use before breaking lines
   * @param indent The number of spaces to indent the line
   */
  private static void prettyPrintLine(String line, int lineBreak, int indent)
  {
    String[] lines = breakLines(line, lineBreak, indent);
    String indentString = getIndentString(indent);
    for (int i = 0; i < lines.length; i++)
    {
      // Every line, including the first, gets the indent prefix.
      System.out.println(indentString + lines[i]);
    }
  }

  /**
   * An internal convenience method for breaking lines up into arrays of pretty
   * lines (lines of a certain length with indents for subsequent lines).
   *
   * @param line The line to break up into pieces
   * @param lineBreak The desired maximum line length for output
   * @param indent The indentation length to use for each subsequent line
   *        after the first
   * @return An array of lines for output
   */
  private static String[] breakLines(String line, int lineBreak, int indent)
  {
    List lines = new ArrayList();

    // The first chunk may be up to lineBreak - 1 characters long, and later chunks up to lineBreak
    // - indent - 1. With 70 and 5 that is 69, then 64. The loop stops once the rest fits or
    // contains no space.
    for (int start = lineBreak; (line.length() > start) && (line.indexOf(' ') != -1); start = lineBreak - indent)
    {
      for (int i = start - 1; i >= 0; --i)
      {
        if (line.charAt(i) == ' ')
        {
          lines.add(line.substring(0, i));
          line = line.substring(i + 1);
          break;
        }
      }
    }
    lines.add(line);

    return (String[]) lines.toArray(new String[lines.size()]);
  }

  /**
   * An internal method for returning an indent string as a String of length
   * length
   *
   * @param length The length of the output string
   * @return An output String for this indent length
   */
  private static String getIndentString(int length)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++)
    {
      sb.append(" ");
    }
    return sb.toString();
  }

  /**
   * Parse the arguments into name/value pairs and processes them.
   *
   * @param args The arguments
   */
  private void parseArguments(String[] args)
  {
    // Pairs are handled in order, and each one starts its thread at once. If a later pair throws,
    // parsing stops but the earlier threads keep running. A final unpaired argument is ignored.
    for (int i = 0; i < args.length-1; i+=2)
    {
      parseArgument(args[i], args[i+1]);
    }
  }

  private int _logInterval = 10;

  /**
   * Handles a single argument, which is given as a name/value pair
   *
   * @param name The name part of the name/value pair
   * @param value The value part of the name/value pair
   */
  private void parseArgument(String name, String value)
  {
    if (name.equals("-mcastping"))
    {
      startMCastPing(value);
    }
    else if (name.equals("-mcastlisten"))
    {
      startMCastListen(value);
    }
    else if (name.equals("-udpping"))
    {
      startUDPPing(value);
    }
    else if (name.equals("-udplisten"))
    {
      startUDPListen(value);
    }
    else if (name.equals("-loginterval"))
    {
      // Threads read this value for every packet. A -loginterval placed after a pinger or listener
      // still applies to it, but its first packets may use the default of 10. Zero makes the
      // modulo checks throw ArithmeticException.
      _logInterval = Integer.parseInt(value);
    }
    else
    {
      throw new IllegalArgumentException("Unknown argument " +
          name + " was specified");
    }
  }

  /**
   * Start a UDP listen thread
   *
   * @param value The port to listen on
   */
  private void startUDPListen(String value)
  {
    int port = Integer.parseInt(value);
    new UDPListenerThread(port).start();
  }

  /**
   * Start a UDP pinger
   *
   * @param value The value to parse out for this pinger
   */
  private void startUDPPing(String value)
  {
    // The address is the text before the first colon, so an address that contains a colon cannot
    // be given. A value without a colon throws ArrayIndexOutOfBoundsException.
    String[] parts = split(value, ":");
    String address = parts[0];
    parts = split(parts[1], ",");
    int port = Integer.parseInt(parts[0]);
    PingType option = PingType.NUM_PACKETS;
    int optionValue = 1;
    // Only the first field after the port is read; any further comma-separated fields are ignored.
    // With no field, the action defaults to numPackets=1.
    if (parts.length > 1)
    {
      parts = split(parts[1], "=");

      option = PingType.getByName(parts[0]);
      if (option == null)
      {
        throw new IllegalArgumentException(parts[0] +
            " is not a valid ping action.  The valid actions are " +
            PingType.getValidTypeNameString());
      }

      optionValue = Integer.parseInt(parts[1]);
    }
    new UDPPingThread(address, port, option, optionValue).start();
  }

  /**
   * Start a multicast listen thread
   *
   * @param value The address and port to listen on
   */
  private void startMCastListen(String value)
  {
    String[] parts = split(value, ":");
    String address = parts[0];
    // Anything after a comma is ignored.
    parts = split(parts[1], ",");
    int port = Integer.parseInt(parts[0]);
    new MulticastListenerThread(address, port).start();
  }

  /**
   * Start a multicast pinger
   *
   * @param value The values to parse out for this pinger
   */
  private void startMCastPing(String value)
  {
    String[] parts = split(value, ":");
    String address = parts[0];
    parts = split(parts[1], ",");
    int port = Integer.parseInt(parts[0]);
    PingType option = PingType.NUM_PACKETS;
    int optionValue = 1;
    int ttl = 1;
    if (parts.length > 1)
    {
      String[] args;
      // Fields are read in order and may appear in any order. ttl can appear anywhere, and if more
      // than one action is given, the last one wins.
      for (int i = 1; i < parts.length; i++)
      {
        args = split(parts[i], "=");
        if (args[0].equals("ttl"))
        {
          ttl = Integer.parseInt(args[1]);
        }
        else
        {
          option = PingType.getByName(args[0]);
          if (option == null)
          {
            throw new IllegalArgumentException(args[0] +
                " is not a valid ping action.  The valid actions are " +
                PingType.getValidTypeNameString());
          }

          optionValue = Integer.parseInt(args[1]);
        }
      }
    }
    new MulticastPingThread(address, port, ttl, option, optionValue).start();
  }

  /**
   * log a message to the console
   *
   * @param message The message to log
   */
  private static void log(String message)
  {
    System.out.println("UDPTool " + new Date() + ": " + message);
  }

  /**
   * log an error to the console
   *
   * @param message The message to log
   * @param t The exception to log
   */
  private static void error(String message, Throwable t)
  {
    log(message);
    t.printStackTrace();
  }

  /**
   * Constructs a new Message with the given message String and sequence number
   *
   * @param message The string to process
   * @param sequenceNumber The sequence number
   * @return the constructed message
   */
  private byte[] constructMessage(String message, int sequenceNumber)
  {
    return new Message(message, sequenceNumber).getBytes();
  }

  /**
   * Parses a message from the specified buffer, offset, and length.
   *
   * @param message The buffer to parse
   * @param offset The offset into the buffer
   * @param length The length of the buffer to parse
   * @return the parsed message
   */
  private Message parseMessage(byte[] message, int offset, int length)
  {
    return Message.parse(message, offset, length);
  }

  /**
   * Internal method for splitting a string on the indicated delimeter.
   *
   * @param str The string to split
   * @param delim The delimeter
   * @return the split string as an array of strings
   */
  private static String[] split(String str, String delim)
  {
    // The split advances by index + 1, so it is correct only for one-character delimiters, which
    // is all the callers pass. Empty pieces are kept, so "a:" gives "a" and "".
    List parts = new ArrayList();
    int index = str.indexOf(delim);
    while (index != -1)
    {
      parts.add(str.substring(0, index));
      str = str.substring(index + 1);
      index = str.indexOf(delim);
    }
    parts.add(str);

    return (String[]) parts.toArray(new String[parts.size()]);
  }

  /**
   * A simple class that serializes a message including sequence number.
   */
  private static class Message
      implements Serializable
  {
    private String _message;
    private int    _sequenceNumber;

    public Message()
    {}

    public Message(String message, int sequenceNumber)
    {
      _message = message;
      _sequenceNumber = sequenceNumber;
    }

    public String getMessage()
    {
      return _message;
    }

    public int getSequenceNumber()
    {
      return _sequenceNumber;
    }

    public static Message parse(byte[] bytes, int offset, int length)
    {
      try
      {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes, offset, length))
        {
          protected Class resolveClass(ObjectStreamClass desc)
              throws IOException, ClassNotFoundException
          {
            // Only the Message class descriptor is resolved; any other class in the stream throws
            // InvalidClassException, which the catch below logs and rethrows as a
            // RuntimeException. The String field and the int need no class lookup here.
            if (!Message.class.getName().equals(desc.getName()))
            {
              throw new InvalidClassException(desc.getName(), "Unexpected class in message");
            }
            return super.resolveClass(desc);
          }

          protected Class resolveProxyClass(String[] interfaces)
              throws IOException, ClassNotFoundException
          {
            // Proxy classes are always rejected, so no dynamic proxy can be built from a received
            // packet.
            throw new InvalidClassException("Unexpected proxy class in message");
          }
        };
        return (Message) ois.readObject();
      }
      catch (Exception e)
      {
        // The error is logged here, and the rethrown exception is caught and logged again by
        // handleIncomingPacket.
        UDPTool.error("Exception parsing message", e);
        if (e instanceof RuntimeException)
        {
          throw (RuntimeException) e;
        }
        else
        {
          throw new RuntimeException(e.getMessage());
        }
      }
    }

    public byte[] getBytes()
    {
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(this);
        // The stream is flushed so its buffered block data reaches the byte array before
        // toByteArray().
        oos.flush();
        return out.toByteArray();
      }
      catch (Exception e)
      {
        UDPTool.error("Exception constructing message", e);
        if (e instanceof RuntimeException)
        {
          throw (RuntimeException) e;
        }
        else
        {
          throw new RuntimeException(e.getMessage());
        }
      }
    }
  }

  /**
   * A thread used for sending pings using a DatagramSocket.
   */
  private abstract class PingThread
      extends Thread
  {
    protected DatagramSocket _socket;
    protected PingType        _action;
    protected int            _value;
    protected String         _address;
    protected int            _port;

    protected PingThread(String address, int port, PingType action, int value)
    {
      _address = address;
      _port = port;
      _action = action;
      _value = value;
    }

    public void run()
    {
      ProfilerFrame frame = Profiler.push(ProfilerTag.PING_THREAD);
      try
      {
        openSocket();
        // numPackets sends exactly _value packets and then closes the socket. With a value of 0
        // the socket is opened and closed without sending anything.
        if (_action == PingType.NUM_PACKETS)
        {
          for (int i = 0; i < _value; i++)
          {
            sendPacket();
          }
          closeSocket();
        }
        else
        {
          // repeat never ends and never closes the socket. Interrupts are swallowed, so
          // interrupting the thread does not stop it.
          while (true)
          {
            sendPacket();
            try
            {
              // The value is in seconds; for example, repeat=5 sleeps 5000 ms.
              sleep(_value * 1000);
            }
            catch (InterruptedException e)
            {
              // do nothing
            }
          }
        }
      }
      catch (IOException e)
      {
        UDPTool.error("IOException while attempting to open " +
          getSocketType() + " socket", e);
      }
      finally
      {
        // The frame is popped in finally so that it is removed even when opening the socket fails.
        Profiler.pop(frame);
      }
    }

    protected abstract void openSocket()
        throws IOException;

    protected abstract String getSocketType();

    /**
     * This starts at -1 so that the first increment yields sequence number 0.
     */
    private int _sequenceNumber = -1;

    private void sendPacket()
    {
      _sequenceNumber++;
      // Numbering starts at 0, so the first packet is always logged. With an interval of 10,
      // packets 0, 10, 20 and so on are logged.
      if ((_sequenceNumber % _logInterval) == 0)
      {
        log("Sending " + getSocketType() + " packet " + _sequenceNumber +
          " to " + _address + ":" + _port);
      }
      try
      {
        byte[] data = constructMessage("Ping", _sequenceNumber);
        // The address is resolved again for each packet, so a failed lookup only loses that
        // packet.
        _socket.send(new DatagramPacket(data, 0, data.length,
          InetAddress.getByName(_address), _port));
      }
      catch (Exception e)
      {
        UDPTool.error("IOException while sending " +
          getSocketType() + " ping packet", e);
      }
    }

    private void closeSocket()
    {
      _socket.close();
    }
  }

  /**
   * A thread for sending multicast pings.
   */
  private class MulticastPingThread
      extends PingThread
  {
    private int _ttl;

    public MulticastPingThread(String address, int port, int ttl, PingType action, int value)
    {
      super(address, port, action, value);
      _ttl = ttl;
    }

    protected void openSocket()
        throws IOException
    {
      // The socket binds the target port and joins the group before sending.
      _socket = new MulticastSocket(_port);
      try
      {
        ((MulticastSocket) _socket).joinGroup(InetAddress.getByName(_address));
        ((MulticastSocket) _socket).setTimeToLive(_ttl);
      }
      catch (IOException e)
      {
        _socket.close();
        throw e;
      }
      log("Opened a socket for multicast ping on " + _address + ":" +
          _port + " with a ttl of " + _ttl);
    }

    protected String getSocketType()
    {
      return "multicast";
    }
  }

  /**
   * A thread for sending UDP pings.
   */
  private class UDPPingThread
      extends PingThread
  {
    public UDPPingThread(String address, int port, PingType action, int value)
    {
      super(address, port, action, value);
    }

    protected void openSocket()
        throws SocketException
    {
      // The socket is left unbound, so the local port is an ephemeral one.
      _socket = new DatagramSocket();
      log("Opened a socket for UDP ping to " + _address + ":" + _port);
    }

    protected String getSocketType()
    {
      return "UDP";
    }
  }

  /**
   * A thread for use in listening to packets via a DatagramSocket.
   */
  private abstract class ListenerThread
      extends Thread
  {
    protected DatagramSocket _socket;

    public void run()
    {
      ProfilerFrame frame = Profiler.push(ProfilerTag.UDP_LISTENER);
      try
      {
        openSocket();
        receivePackets();
      }
      catch (IOException e)
      {
        UDPTool.error("IOException while attempting to open multicast socket", e);
      }
      finally
      {
        Profiler.pop(frame);
      }
    }

    protected abstract void openSocket()
        throws IOException;

    protected abstract String getPacketType();

    /**
     * Listen for packets as long as the socket is open.
     */
    protected void receivePackets()
    {
      // Datagrams longer than this buffer are truncated by receive() and will then fail to
      // deserialize.
      final byte[] receiveBuffer = new byte[65000];
      DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

      // Nothing in this class sets _socket to null, so the loop keeps receiving for the life of
      // the thread.
      while (_socket != null)
      {
        try
        {
          // receive() shrinks the packet length to the size of the last datagram, so the full
          // length is restored before each receive. Without this, a later, larger datagram would
          // be cut short.
          packet.setData(receiveBuffer, 0, receiveBuffer.length);
          _socket.receive(packet);
          handleIncomingPacket(packet);
        }
        catch (IOException e)
        {
          System.out.println("IOException receiving a packet:");
          e.printStackTrace();
          // This waits one second after an IOException so that a persistent error does not spin
          // the loop.
          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException e1)
          {
            // do nothing
          }
        }
      }
    }

    protected int _nextSequenceNumber = -1;
    protected int getExpectedNumber(DatagramPacket packet)
    {
      return _nextSequenceNumber;
    }

    protected void setExpectedNumber(DatagramPacket packet, int nextSequenceNumber)
    {
      _nextSequenceNumber = nextSequenceNumber;
    }

    /**
     * Handle incoming packets.
     *
     * @param packet The incoming packet
     */
    protected void handleIncomingPacket(DatagramPacket packet)
    {
      // process the packet
      try
      {
        Message message = parseMessage(packet.getData(), packet.getOffset(), packet.getLength());
        if ((message.getSequenceNumber() % _logInterval) == 0)
        {
          log("Received " + getPacketType() + " packet " +
            message.getSequenceNumber() + " from " +
            getSource(packet) + " with contents " +
            message.getMessage());
        }
        // An expected number of -1 means nothing has been received yet, so the first packet is
        // never flagged. The packet argument is ignored by the default getter, so one counter
        // covers every sender on this socket.
        if ((getExpectedNumber(packet) != -1) &&
            (getExpectedNumber(packet) != message.getSequenceNumber()))
        {
          if (getExpectedNumber(packet) > message.getSequenceNumber())
          {
            log("Out of order " + getPacketType() + " packets detected: " +
              "expected to receive packet " + getExpectedNumber(packet) +
              " but got packet " + message.getSequenceNumber());
          }
          else
          {
            log("Missing " + getPacketType() + " packets detected: " +
              "expected to receive packet " +
              getExpectedNumber(packet) + " but got packet " +
              message.getSequenceNumber());
          }
        }
        // The expectation follows the last packet, even a late one. For example, if 7 is expected
        // and 5 arrives, "out of order" is logged and 6 becomes expected. When 7 then arrives,
        // "missing" is logged even though 6 arrived earlier.
        setExpectedNumber(packet, message.getSequenceNumber() + 1);
      }
      catch (Exception e)
      {
        UDPTool.error("Error reading packet", e);
      }
    }

    protected String getSource(DatagramPacket packet)
    {
      return packet.getAddress() + ":" + packet.getPort();
    }
  }

  /**
   * A class for listening to multicast packets.
   */
  private class MulticastListenerThread
      extends ListenerThread
  {
    private String _address;
    private int    _port;

    public MulticastListenerThread(String address, int port)
    {
      _address = address;
      _port = port;
    }

    protected void openSocket()
        throws IOException
    {
      _socket = new MulticastSocket(_port);
      try
      {
        ((MulticastSocket) _socket).joinGroup(InetAddress.getByName(_address));
      }
      catch (IOException e)
      {
        _socket.close();
        throw e;
      }
      log("Opened a socket for multicast listen on " + _address + ":" + _port);
    }

    protected String getPacketType()
    {
      return "multicast";
    }
  }

  /**
   * A class for listening for UDP packets.
   */
  private class UDPListenerThread
      extends ListenerThread
  {
    private int _port;

    public UDPListenerThread(int port)
    {
      _port = port;
    }

    protected void openSocket()
        throws SocketException
    {
      _socket = new DatagramSocket(_port);
      log("Opened a socket for UDP listen on port " + _port);
    }

    protected String getPacketType()
    {
      return "UDP";
    }
  }

  /**
   * A class representing the Type of ping.
   */
  private static class PingType
  {
    /**
     * TYPES must be declared before NUM_PACKETS and REPEAT. Static fields initialise in text
     * order, and each constructor registers itself in this map.
     */
    private static Map TYPES = new HashMap();

    public static PingType NUM_PACKETS  = new PingType("numPackets");

    public static PingType REPEAT       = new PingType("repeat");

    private String _name;

    private PingType(String name)
    {
      _name = name;
      TYPES.put(name, this);
    }

    public static PingType getByName(String type)
    {
      return (PingType) TYPES.get(type);
    }

    /**
     * HashMap iteration order is unspecified, so the order of the names may vary. Names are joined
     * with commas, and "or" goes before the last one, as in "a, b or c".
     */
    public static String getValidTypeNameString()
    {
      String list = "";
      List validNames = new ArrayList(TYPES.keySet());
      for (int i = 0; i < validNames.size(); i++)
      {
        String name = (String) validNames.get(i);
        list += name;
        if (i < validNames.size() - 2)
        {
          list += ", ";
        }
        else if (i < validNames.size() - 1)
        {
          list += " or ";
        }
      }
      return list;
    }
  }
}
