/*
 * Wraps a JGroups JChannel joined to the "ElnovioCluster" group and routes each incoming payload
 * by its runtime class, either to a registered ClusterMessageListener (one-way messages via
 * receive) or to a ClusterMessageHandler (request/reply via handle). start builds the protocol
 * stack string, connects, and then creates a MessageDispatcher that uses this object as its
 * message, membership and request handler. start must run before the send, cast and membership
 * methods, which use _channel and _dispatcher directly. castMessage sends to every other member
 * and keeps only real replies, while sendMessageWithReply turns timeouts and failures into
 * NoResponse.NO_RESPONSE. viewAccepted keeps _lastMembers so that each view change can log who
 * joined and who left.
 */
package com.elnovio.pl.system.cluster;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelListener;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.ExtendedMembershipListener;
import org.jgroups.JChannel;
import org.jgroups.MergeView;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.TimeoutException;
import org.jgroups.View;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestHandler;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.protocols.MERGEFAST;
import org.jgroups.protocols.pbcast.NakAckHeader;
import org.jgroups.stack.Protocol;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class ClusterChannel implements MessageListener, ChannelListener, ExtendedMembershipListener, RequestHandler {

  /**
   * Reply wait in milliseconds used by castMessage and the two-argument sendMessageWithReply:
   * 30000 ms is 30 seconds.
   */
  private static final int REQUEST_TIMEOUT = 30000;

  private JChannel _channel;
  private MessageDispatcher _dispatcher;
  /**
   * Keyed by payload class; findHandlerByMessageClass also walks superclasses, so a handler
   * registered for a base class receives subclasses that have no exact entry.
   */
  private HashMap<Class,ClusterMessageHandler> _requestHandlers;
  private HashMap<Class,ClusterMessageListener> _messageListeners;
  /**
   * Members of the previous view. It starts empty, so the first view logs every member as joined.
   */
  private Vector<Address> _lastMembers = new Vector<Address>();

  /**
   * Id under which start registers the MERGEFAST header class with the ClassConfigurator, but only
   * if nothing is registered under it yet.
   */
  private final static short MERGE_FAST_HDR_ID = 1025;
  /**
   * Stack string after placeholder substitution, set by createChannel; it stays null until start
   * has built the channel.
   */
  private String cachedProtocolString = null;

  public ClusterChannel() {
    _requestHandlers = new HashMap<Class, ClusterMessageHandler>();
    _messageListeners = new HashMap<Class, ClusterMessageListener>();
  }

  /**
   * Throws a RuntimeException before any channel is created if the local host is null or resolves
   * to a loopback address; a null or empty bindAddress leaves bind_addr out of the stack.
   */
  public void start(String multicastAddress, int multicastPort, String bindAddress) throws Exception {
    // The lookup guard lets start run again without adding the same header id twice.
    if (ClassConfigurator.getInstance(true).get(MERGE_FAST_HDR_ID) == null) {
      ClassConfigurator.getInstance().add(MERGE_FAST_HDR_ID, MERGEFAST.MergefastHeader.class);
    }

    // Check if localhost is correctly configured

    InetAddress localHost = InetAddress.getLocalHost();
    if (localHost == null || localHost.isLoopbackAddress()) {
      throw new RuntimeException("Clustering requires that local hostname not be defined as a loopback address.  " +
        "Please review your /etc/hosts or equivalent.");
    }

    // The ${...} placeholders are filled in by getProtocolStackProperties. ${option1} sits inside
    // the UDP parameters right after mcast_port, so it must begin with ';': a bindAddress X yields
    // "mcast_port=<port>;bind_addr=X)".
    String protocolString = "UDP(mcast_addr=${multicastAddress};ip_ttl=${timeToLive};mcast_port=${port}${option1}):" +
      "PING(timeout=2000;num_initial_members=4):" +
      "MERGEFAST:" +
      "FD(timeout=5000;max_tries=5;shun=true):" +
      "VERIFY_SUSPECT(timeout=1500):" +
      "pbcast.NAKACK(gc_lag=50;retransmit_timeout=600,1200,2400,4800):" +
      "UNICAST(timeout=600,1200,2400,4800):" +
      "pbcast.STABLE(desired_avg_gossip=20000):" +
      "FRAG:" +
      "pbcast.GMS(join_timeout=3000;merge_timeout=10000;shun=true;print_local_addr=true)";

    // A time to live of 1 keeps multicast traffic within the local subnet.
    int multicastTTL = 1;
    String option1 = "";

    if (bindAddress != null && bindAddress.length() > 0) {

      // Use the bind address to set the bind_addr option.  If not defined, this option will be excluded from the
      // protocol stack string.

      option1 = ";bind_addr=" + bindAddress;

    }

    System.out.println("Starting cluster channel with multicast address " + multicastAddress + " port " + multicastPort +
        " and time to live " + multicastTTL);
    // The template has no ${option2}, so the empty option2 passed here has no effect on the stack.
    _channel = createChannel(protocolString, multicastAddress, multicastTTL, multicastPort, option1, "");

    // Channel option 5: auto-reconnect
    _channel.setOpt(5, Boolean.TRUE);

    System.out.println("Connecting to channel ElnovioCluster");

    // Register for channel events so we'll receive formal notification sent by the channel

    _channel.addChannelListener(this);

    // The listener is added before connect so that the connect event reaches channelConnected.
    _channel.connect("ElnovioCluster");

    // Create the message dispatcher so we can send to and receive from other members of the cluster

    _dispatcher = new MessageDispatcher(_channel, this, this, this);

    /*
     * When this channel is the first channel started it has no idea of other channels
     * that may exist, so it may have started its own group. If this channel is the
     * creator, send out a few messages to prompt a merge with other potential channels.
     */
    if (_channel.getView().getCreator().equals(_channel.getLocalAddress())) {
      // Reached when this member created the current view. Five empty-payload messages go out 100
      // ms apart, about half a second in all; receive treats each of them as a ping.
      System.out.println("We're the group coordinator, so attempting to force a merge by sending 5 multicast messages to the cluster");
      for (int i = 0; i < 5; i++) {
        _channel.send(new Message(null, null, null));
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignore) {
          // Catching the exception clears the thread's interrupt flag. The loop carries on and
          // still sends the remaining messages.
          System.out.println("Sleep interupted");
        }
      }
    }

    System.out.println("Clustering started, local JGroups identifier: " + _channel.getLocalAddressAsString());
    logChannelState();

  }

  /**
   * The null checks let stop run even if start never ran or failed partway through. The dispatcher
   * is stopped before the channel is closed.
   */
  public void stop() throws Exception {

   // isClusteringEnabled always returns true, so this guard never returns early.
   if (!isClusteringEnabled()) {
     return;
    }

    logChannelState();
    System.out.println("Stopping clustering");
    if (_dispatcher != null)
      _dispatcher.stop();

    if (_channel != null) {
      _channel.close();
      logChannelState();
    }

    System.out.println("Clustering stopped");
  }

  /**
   * Requires start to have created the channel, like isConnected below.
   */
  public boolean isOpen() {
    logChannelState();
    return _channel.isOpen();
  }

  public boolean isConnected() { return _channel.isConnected(); }

  /**
   * One handler per exact class. Registering the same instance again is a no-op, but because the
   * check compares identity with !=, a different instance throws even if it is equal.
   */
  public void registerMessageHandler(Class messageObjectClass, ClusterMessageHandler handler) {
    if (_requestHandlers.containsKey(messageObjectClass)) {
      if (_requestHandlers.get(messageObjectClass) != handler) {
        throw new RuntimeException("A message handler has already been registered for class " + messageObjectClass);
      }
      return; // Allow duplicate registrations for same handler object
    }

    System.out.println("Registering a message handler " + handler.getClass() + " for class " + messageObjectClass);
    _requestHandlers.put(messageObjectClass, handler);

  }

  /**
   * Same rules as registerMessageHandler, applied to one-way listeners.
   */
  public void registerMessageListener(Class messageObjectClass, ClusterMessageListener listener) {

    if (_messageListeners.containsKey(messageObjectClass)) {
      if (_messageListeners.get(messageObjectClass) != listener) {
        throw new RuntimeException("A message listener has already been registered for class " + messageObjectClass);
      }
      return; // Allow duplicate registrations for same listener object
    }

    System.out.println("Registering a message listener " + listener.getClass() + " for class " + messageObjectClass);
    _messageListeners.put(messageObjectClass, listener);

  }

  public void unregisterMessageHandler(ClusterMessageHandler handler) {
    System.out.println("Unregistering message handler " + handler.getClass());
    // values().remove drops only one matching entry per call, so the loop repeats until no class
    // maps to the handler, because one handler may be registered for several classes.
    while (_requestHandlers.containsValue(handler)) {
      _requestHandlers.values().remove(handler);
    }
  }

  public void unregisterMessageListener(ClusterMessageListener listener) {
    System.out.println("Unregistering message listener " + listener.getClass());
    // Repeats like unregisterMessageHandler, so a listener registered for several classes is
    // removed from all of them.
    while (_messageListeners.containsValue(listener)) {
      _messageListeners.values().remove(listener);
    }
  }

  /**
   * Sends straight on the channel without the dispatcher, with a null destination that addresses
   * the whole group, and does not wait for replies.
   */
  public void sendMessage(Serializable messagePayload) throws ChannelClosedException, ChannelNotConnectedException {

    logChannelState();
    System.out.println("Sending a message");
    logMessage(messagePayload);

    Message msg = new Message(null, null, messagePayload);
    _channel.send(msg);

    // The NAKACK header is read only for the log line that follows.
    NakAckHeader ackHdr = (NakAckHeader) msg.getHeader("NAKACK");
    System.out.println("Sent message (" + ackHdr + ")");
    logChannelState();

  }

  public RspList castMessage(Serializable messagePayload) throws ChannelClosedException {

    // Don't broadcast to ourselves

    logChannelState();
    System.out.println("Casting a message");
    logMessage(messagePayload);

    // A null view is reported as a closed channel.
    View view = _channel.getView();
    if (view == null) {
      throw new ChannelClosedException();
    }

    // Clones the member list so that removing the local address leaves the view unchanged: members
    // [A, B, C] with local B are cast to [A, C].
    Vector otherMembers = (Vector) view.getMembers().clone();
    Address localAddress = _channel.getLocalAddress();
    for (int i = 0; i < otherMembers.size(); i++) {
      if (otherMembers.get(i).equals(localAddress)) {
        otherMembers.remove(i);
        break;
      }
    }

    Message message = new Message(null, null, messagePayload);
    RspList list = _dispatcher.castMessage(otherMembers, message, 2, REQUEST_TIMEOUT);
    NakAckHeader ackHdr = (NakAckHeader) message.getHeader("NAKACK");
    System.out.println("Cast message (" + ackHdr + "), got " + list.size() + " responses");

    // When we are the sole member of the cluster, results will be empty in any case.

    // If the cluster has other members who did not respond, strip out the "did-not-respond"
    // results, so only real replies are returned.

    RspList newList = new RspList();
    // Keeps only received, non-NoResponse replies. If A returns "x" and C has no handler and
    // returns NO_RESPONSE, the result holds only A.
    for (Rsp response : list.values()) {
      if ((!(response.getValue() instanceof ClusterChannel.NoResponse)) && (response.wasReceived())) {
        newList.addRsp(response.getSender(), response.getValue());
      }
    }

    logChannelState();
    return newList;

  }

  public Object sendMessageWithReply(Serializable message, Address destination) {

    // Delegates with the default 30-second REQUEST_TIMEOUT.
    return sendMessageWithReply(message, destination, REQUEST_TIMEOUT);

  }

  /**
   * Returns the reply, or NoResponse.NO_RESPONSE after a timeout or any exception. A handler that
   * itself returns NO_RESPONSE looks the same to the caller.
   */
  public Object sendMessageWithReply(Serializable message, Address destination, int timeout) {

    logChannelState();
    System.out.println("Sending message to address " + destination);
    logMessage(message);

    try {
      Object response = _dispatcher.sendMessage(new Message(destination, null, message), 1, timeout);
      System.out.println("Received response message");
      logMessage(response);
      logChannelState();
      return response;
    } catch (TimeoutException ignore) {
      System.out.println("No reply received - timeout");
    }

    // Failing to get a reply is non-fatal; it is reported as no response.

    catch (Exception e) {
      System.out.println("Caught exception " + e.getLocalizedMessage() + " sending to " + destination);
    }

    logChannelState();
    return NoResponse.NO_RESPONSE;

  }

  public Vector getCurrentMembers() throws ChannelClosedException {
   // Throws ChannelClosedException when the channel has no view.
   return getCurrentMembersImpl();
  }

  private Vector<Address> getCurrentMembersImpl() throws ChannelClosedException {
    logChannelState();
    View view = _channel.getView();
    if (view == null) {
      throw new ChannelClosedException();
    }

    Vector<Address> members = view.getMembers();
    System.out.println("Current channel members: " + compileMemberListString(members));
    logChannelState();
    return members;
  }

  public List getCurrentMemeberList() throws ChannelClosedException {
    // Wraps the members in a read-only view of the same list.
    return Collections.unmodifiableList(getCurrentMembersImpl());
  }

  public Address getLocalAddress() {

    logChannelState();
    // Unlike most accessors here, this one tolerates a channel that was never created and returns
    // null.
    Address localAddress = (_channel == null) ? null : _channel.getLocalAddress();
    System.out.println("Local address is " + localAddress);
    logChannelState();
    return localAddress;

  }

  public void disconnectAndReconnect() throws ChannelException {

    // Reuses the same JChannel and group name, so the listener registered in start stays attached.
    _channel.disconnect();
    _channel.connect("ElnovioCluster");

  }

  // ----- Channel Listener implementation -----

  public void channelConnected (Channel channel)
  {
    System.out.println("Channel connected");
  }

  public void channelDisconnected (Channel channel)
  {
    System.out.println("Channel disconnected");
  }

  public void channelClosed (Channel channel)
  {
    System.out.println("Channel closed");
  }

  public void channelShunned()
  {
    System.out.println("Channel shunned");
  }

  public void channelReconnected(Address addr) {
    System.out.println("channel reconnected at " + addr);
  }

  // ----- MessageListener implementation -----

  public void receive(Message msg) {

    logChannelState();
    System.out.println("Receiving message");

    // A null payload comes from the ping messages that start sends, or from a stray empty message;
    // either way it is dropped before lookup.
    Object object = msg.getObject();
    if (object == null) {
      System.out.println("Message contents null, so it's just a ping");
      return;
    }

    logMessage(object);

    ClusterMessageListener listener = (ClusterMessageListener)
        findHandlerByMessageClass(_messageListeners, object);

    if (listener != null) {
      System.out.println("Passing message off to listener " + listener.getClass());
      // The sender address comes from the message, so listeners can tell which member sent the
      // payload.
      listener.receive(object, msg.getSrc());
    } else {
      System.out.println("No listener available to receive the message");
    }

    logChannelState();

  }

  /**
   * An empty array means no state is ever transferred to joining members.
   */
  public byte[] getState() {

    // State is not shared between cluster members, so return an empty array

    return new byte[0];

  }

  public void setState(byte[] state) {

    /*
     * State is not shared between cluster members, so any received state is ignored
     */

    return;

  }

/* ExtendedMembershipListener callbacks */

  /**
   * Called whenever a view change event is received. Logs the members who joined and
   * left the cluster, and for a MergeView the subgroups being merged.
   * @param newView the new view.
   */
  public void viewAccepted(View newView) {
    // The first member of a JGroups view is its coordinator.
    System.out.println("Cluster view changed.  Coordinator is now " + newView.getMembers().get(0));
    String joinedMembers = compileMembersWhoJoinedList(newView.getMembers());
    if (joinedMembers.length() > 0) {
      System.out.println("Members who joined the cluster: " + joinedMembers);
    }
    // Both diffs compare against _lastMembers, so they must run before the assignment below
    // replaces it.
    String leftMembers = compileMembersWhoLeftList(newView.getMembers());
    if (leftMembers.length() > 0) {
      System.out.println("Members who left the cluster: " + leftMembers);
    }
    // Store the last members list in the class
    _lastMembers = newView.getMembers();

    if (newView instanceof MergeView) {
      StringBuilder sb = new StringBuilder();
      Vector<View> subgroups = ((MergeView)newView).getSubgroups();
      for (View view : subgroups) {
        sb.append("[");
        sb.append(compileMemberListString(view.getMembers()));
        sb.append("], ");
      }
      // Trims the trailing ", ": two subgroups give "[A], [B], ", which becomes "[A], [B]".
      if (sb.length() > 2) {
        sb.setLength(sb.length()-2);
      }
      System.out.println("Cluster being merged.  " + sb.toString());
    }
  }

  /**
   *  Called whenever some other member in the cluster is suspected and known to be down
   * (but not yet excluded from the group). Has no impact, except just logging a message.
   * @param suspected_mbr the suspect member.
   */
  public void suspect(Address suspected_mbr) {
    System.out.println("Cluster member " + suspected_mbr + " is suspected as having left the cluster");
  }
  

/* FLUSH callbacks */

  /**
   * Called whenever a FLUSH starts.  Has no impact, except just logging a message.
   */
  public void block() {
    System.out.println("Cluster being flushed.");        
  }

  /**
   * Called whenever a FLUSH ends.  Has no impact, except just logging a message.
   */
  public void unblock() {
    System.out.println("Cluster flush complete.");        
  }
  
/* RequestHandler implementation */

  public Object handle(Message msg) {

    // Runs for requests sent through a dispatcher (castMessage, sendMessageWithReply), and its
    // return value becomes the reply. A null payload finds no handler and is answered with
    // NO_RESPONSE.
    logChannelState();
    System.out.println("Handling message");

    Object object = msg.getObject();
    logMessage(object);

    ClusterMessageHandler handler = (ClusterMessageHandler)
        findHandlerByMessageClass(_requestHandlers, object);

    if (handler != null) {

      System.out.println("Passing message off to handler of type " + handler.getClass());
      return handler.handle(object, msg.getSrc());

    }

    // No handler registered, so reply with the no response marker

    System.out.println("No handler registered for this type, so ignoring and sending the no response object");
    return NoResponse.NO_RESPONSE;

  }

  int getNumberOfChannelMembers() {
    // Requires a started channel that has a view.
    return _channel.getView().getMembers().size();
  }


/* ---------------------------------------------------------------- */

  private JChannel createChannel(String protocolString,
                String multicastAddress,
                int timeToLive,
                int port,
                String option1,
                String option2) throws ChannelException {
    // Cached so that getProtocolString can report the exact stack in use.
    cachedProtocolString = getProtocolStackProperties(protocolString, multicastAddress, timeToLive, port, option1, option2);
    return new JChannel(cachedProtocolString);
  }

  /**
   * Plain String.replace, so every occurrence of each placeholder is replaced; timeToLive 1 gives
   * "ip_ttl=1". Null options become empty, but multicastAddress must be non-null because replace
   * rejects a null replacement.
   */
  static String getProtocolStackProperties(   String protocolString,
                        String multicastAddress,
                        int timeToLive,
                        int port,
                        String option1,
                        String option2) {
    protocolString = protocolString.replace("${multicastAddress}", multicastAddress);
    protocolString = protocolString.replace("${timeToLive}", "" + timeToLive);
    protocolString = protocolString.replace("${port}", "" + port);
    protocolString = protocolString.replace("${option1}", (option1 == null) ? "" : option1);
    protocolString = protocolString.replace("${option2}", (option2 == null) ? "" : option2);
    return protocolString;
  }

  /**
   * Walks up from the payload's class toward Object. If A has a handler and B extends A, a B
   * payload misses at B and matches at A. Interfaces are never consulted, and a handler keyed on
   * Object is never returned.
   */
  private Object findHandlerByMessageClass(HashMap map, Object object) {

    // Spurious null messages arrive from the cluster now and then.

    if (object == null)
      return null;

    Class messageClass = object.getClass();
    // The loop ends because every class chain reaches Object, and a payload's runtime class is
    // never an interface.
    while (true) {
      if (messageClass.equals(Object.class))
        return null;
      Object handler = map.get(messageClass);
      if (handler != null)
        return handler;
      messageClass = messageClass.getSuperclass();
    }

  }

  /**
   * Logging only: it reads the channel's flags and changes nothing.
   */
  private void logChannelState() {
    if (_channel == null) {
      System.out.println("Cluster channel is not created");
      return;
    }
    if (_channel.isOpen()) {
      if (_channel.isConnected()) {
        System.out.println("Cluster channel is open and connected");
      } else {
        System.out.println("Cluster channel is open but not connected");
      }
    } else {
      System.out.println("Cluster channel is closed");
    }
  }

  private void logMessage(Object message) {

    if (message == null) {
      System.out.println("Message is null");
    } else {
      System.out.println("Message is of type " + message.getClass() + " with contents " + message.toString());
    }

  }


  /**
   * Joins entries with ", " and no trailing separator; an empty vector gives "".
   */
  public static String compileMemberListString(Vector members) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < members.size(); i++) {
      sb.append(members.get(i));
      if (i < members.size() - 1)
        sb.append(", ");
    }
    return sb.toString();
  }



  /**
   * Nothing here disables clustering, so stop always proceeds.
   */
  private boolean isClusteringEnabled() {
    // Clustering is always enabled.
    return true;
  }
  
  public List<Protocol> getProtocols() {
      // Requires start to have created the channel.
      return _channel.getProtocolStack().getProtocols();
  }

/* ---------------------------------------------------------------- */

  public static class NoResponse implements Serializable {
    /**
     * A shared marker. castMessage tests it with instanceof, so a copy that was deserialized after
     * crossing the network still counts as no response.
     */
    public static final NoResponse NO_RESPONSE = new NoResponse();
  }

  JChannel getChanel() {
    // Package-level access to the raw channel.
    return _channel;
  }

  /**
   * Lists addresses in the new view that were not in _lastMembers: last [A, B] and new [B, C] give
   * "C".
   */
  private String compileMembersWhoJoinedList(Vector<Address> newMembers) {

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < newMembers.size(); i++) {
      Address address = newMembers.get(i);
      if (!_lastMembers.contains(address)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(address.toString());
      }
    }

    return sb.toString();

  }

  /**
   * The reverse diff: with last [A, B] and new [B, C] it gives "A".
   */
  private String compileMembersWhoLeftList(Vector<Address> newMembers) {

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < _lastMembers.size(); i++) {
      Address address = _lastMembers.get(i);
      if (!newMembers.contains(address)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(address.toString());
      }
    }

    return sb.toString();

  }

  public String getProtocolString() {
    // Null until start has created the channel.
    return cachedProtocolString;
  }

}
