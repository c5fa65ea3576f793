// Stand-in for the platform's logger categories, kept to those the tools use.
package com.elnovio.pl.system.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each field holds the SLF4J logger of its category name.
 */
public final class PLLoggerCategory {
  public static final Logger TOOLS = LoggerFactory.getLogger("Tools");
  public static final Logger CONFIG = LoggerFactory.getLogger("Config");
  public static final Logger SERVER = LoggerFactory.getLogger("Server");
  public static final Logger SERVER_DATABASE_STAGING = LoggerFactory.getLogger("ServerDatabaseStaging");
  public static final Logger SERVER_WORKFLOW = LoggerFactory.getLogger("Server.Workflow");
  public static final Logger ADMIN_EX_IM = LoggerFactory.getLogger("AdminExIm");
  public static final Logger GLOBALIZATION_INSTALLER = LoggerFactory.getLogger("GlobalizationInstaller");

  private PLLoggerCategory() {
  }
}
