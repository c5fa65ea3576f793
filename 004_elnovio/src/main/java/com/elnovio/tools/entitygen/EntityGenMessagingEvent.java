/*
 * Wraps an event node for code generation, exposing its name and description and deriving an
 * upper-cased constant name. Equality and hashing both delegate to the wrapped node, so two
 * wrappers around equal nodes compare equal.
 */
package com.elnovio.tools.entitygen;

import com.elnovio.commons.metadata.schema.dm2.EventNode;

public class EntityGenMessagingEvent {

  EventNode _event;

  public EntityGenMessagingEvent(EventNode event) {
    _event = event;
  }

  public String getName() {
    return _event.getName();
  }

  public String getDescription() {
    return _event.getDescription();
  }

  /**
   * A name such as "orderCreated" becomes "ORDERCREATED"; no separators are inserted.
   */
  public String getVariableName () {
    return getName().toUpperCase();
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EntityGenMessagingEvent)) {
      return false;
    }

    EntityGenMessagingEvent event = (EntityGenMessagingEvent) o;

    if (_event != null ? !_event.equals(event._event) : event._event != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    return _event != null ? _event.hashCode() : 0;
  }
}
