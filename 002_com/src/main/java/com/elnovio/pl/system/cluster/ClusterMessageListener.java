/*
 * One-way callback for payloads received without any reply.
 */
package com.elnovio.pl.system.cluster;

import org.jgroups.Address;

public interface ClusterMessageListener {

  void receive(Object message, Address source);
}
