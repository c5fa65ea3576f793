// Stand-in for the platform's node class of a database's <dbcp-connection-pool>: the JDBC URL of
// the database and how long, in milliseconds, to wait for a pooled connection; and the pool's other
// settings and what the database reset tool needs, as an upgraded configuration gives them.
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;

public class DbcpConnectionPoolXMLNode extends PLXMLNode {
  public static final String ELEMENT_NAME = "dbcp-connection-pool";
  public static final XMLAttributeDeclaration<String> JDBC_URL = new XMLAttributeDeclaration<>("jdbc-url", String.class, true);
  public static final XMLAttributeDeclaration<Long> MAX_WAIT = new XMLAttributeDeclaration<>("max-wait", Long.class, false);
  public static final XMLAttributeDeclaration<String> PASSWORD_FILE = new XMLAttributeDeclaration<>("password-file", String.class, false);
  public static final XMLAttributeDeclaration<Integer> MAX_ACTIVE = new XMLAttributeDeclaration<>("max-active", Integer.class, false);
  public static final XMLAttributeDeclaration<Integer> MAX_IDLE = new XMLAttributeDeclaration<>("max-idle", Integer.class, false);
  public static final XMLAttributeDeclaration<Long> MIN_EVICTABLE_IDLE_TIME_MILLIS = new XMLAttributeDeclaration<>("min-evictable-idle-time-millis", Long.class, false);
  public static final XMLAttributeDeclaration<Integer> NUM_TESTS_PER_EVICTION_RUN = new XMLAttributeDeclaration<>("num-tests-per-eviction-run", Integer.class, false);
  public static final XMLAttributeDeclaration<Boolean> TEST_ON_BORROW = new XMLAttributeDeclaration<>("test-on-borrow", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> TEST_ON_RETURN = new XMLAttributeDeclaration<>("test-on-return", Boolean.class, false);
  public static final XMLAttributeDeclaration<Boolean> TEST_WHILE_IDLE = new XMLAttributeDeclaration<>("test-while-idle", Boolean.class, false);
  public static final XMLAttributeDeclaration<Long> TIME_BETWEEN_EVICTION_RUNS_MILLIS = new XMLAttributeDeclaration<>("time-between-eviction-runs-millis", Long.class, false);
  public static final XMLAttributeDeclaration<String> WHEN_EXHAUSTED_ACTION = new XMLAttributeDeclaration<>("when-exhausted-action", String.class, false);
  public static final XMLChildElementDeclaration<ResetToolParamsXMLNode> RESET_TOOL_PARAMS =
      new XMLChildElementDeclaration<>(ResetToolParamsXMLNode.ELEMENT_NAME, ResetToolParamsXMLNode.class);

  public DbcpConnectionPoolXMLNode() {
    super(ELEMENT_NAME);
  }
}
