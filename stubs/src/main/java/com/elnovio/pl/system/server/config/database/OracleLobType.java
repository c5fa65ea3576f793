// Stand-in for the platform's kinds of Oracle large object storage.
package com.elnovio.pl.system.server.config.database;

public enum OracleLobType {
  BASIC,
  SECUREFILE
}
