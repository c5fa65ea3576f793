// Stand-in for the platform's server runlevels: the levels a server passes through on its way up,
// in order. InitTab enters them one after another.
package gw.api.system.server;

public enum Runlevel {
  /** Nothing started. */
  NONE,
  /** The configuration is read; the server is not serving. */
  SHUTDOWN,
  /** Plugins and the database are set up. */
  ELNOVIO_STARTUP,
  /** Everything but the background daemons runs; plugins are verified here. */
  NODAEMONS;

  /** True if this level comes after the given one on the way up. */
  public boolean isLater(Runlevel other) {
    return compareTo(other) > 0;
  }
}
