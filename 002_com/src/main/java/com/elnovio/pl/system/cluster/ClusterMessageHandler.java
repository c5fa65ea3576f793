/*
 * Request/reply callback whose return value is sent back to the requester.
 */
package com.elnovio.pl.system.cluster;

import org.jgroups.Address;

public interface ClusterMessageHandler {
  Object handle(Object message, Address source);
}
