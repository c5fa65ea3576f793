/*
 * Moves every `<database>` element out of a module's config/config.xml into a newly built
 * database-config.xml tree, rewriting legacy attributes and `<param>` children into the typed
 * settings, pool, upgrade and statistics nodes. For each legacy element, executeOnModule sets
 * `_origDatabaseNode` and `_newDatabaseNode`, then calls helpers that read both fields and look up
 * params through the lazily built `_paramsByName` map; the finally block clears all three before
 * the next element. Tablegroups are lifted into config.xml, the connection pool is handled next
 * and can reject the element, and settings nodes are created before the unicode setting reuses
 * them. Both files are overwritten only after all elements are processed, and warnings go to the
 * CONFIG logger and, under tests, to `_warnings`.
 */
package com.elnovio.tools.upgrade2.diamond;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.database.DBMSSettingsXMLNodeBase;
import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.DbcpConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.JndiConnectionPoolXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlFilegroupsXMLNode;
import com.elnovio.pl.system.server.config.database.OraDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.OraLobsXMLNode;
import com.elnovio.pl.system.server.config.database.OracleLobType;
import com.elnovio.pl.system.server.config.database.OracleSettingsXMLNode;
import com.elnovio.pl.system.server.config.database.ResetToolParamsXMLNode;
import com.elnovio.pl.system.server.config.database.SqlserverSettingsXMLNode;
import com.elnovio.pl.system.server.config.database.TablespacesXMLNode;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;

import gw.api.system.PLLoggerCategory;
import gw.pl.util.CottaUtil;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.io.OutputMode;

/**
 * Converts an existing config.xml to be data driven by database-config.xml
 */
public class DatabaseConfigurationConfigUpgradeStep extends ConfigUpgraderStep {

  /**
   * Contains warnings collected while running tests
   */
  private List<String> _warnings;

  /**
   * Legacy `<database>` element currently being migrated; set per loop iteration and nulled by
   * clearCaches, so helpers are only valid inside executeOnModule's loop.
   */
  private XMLNode _origDatabaseNode;
  /**
   * Lazy name-to-param cache for the current legacy element, built on first findParamNode call;
   * must be reset between elements or one database would see another's params.
   */
  private Map<String, XMLNode> _paramsByName;
  /**
   * Replacement node being assembled for the current element; helpers attach children to it and it
   * is added to the output only if the pool check passes.
   */
  private DatabaseXMLNode _newDatabaseNode;

  /**
   * Describes the step; the text is the only behaviour here.
   */
  @Override
  public String getDescription() {
    return "Migrate database element from config.xml to database-config.xml";
  }

  /**
   * Entry point run once per module directory; returns early, writing nothing, when config.xml is
   * absent or holds no `<database>` elements.
   */
  @Override
  public void executeOnModule(TDirectory module) throws Exception {
    // Reset per module so getWarnings reports only the most recent run.
    _warnings = null;
    TFile configFile = module.file("config/config.xml");
    TFile databaseConfigFile = module.file("config/database-config.xml");
    if (!configFile.exists()) {
      return;
    }
    // Parses config.xml into a mutable tree that is edited in place and written back at the end.
    XMLNode configNode = CottaUtil.parseXMLNode((XMLNodeFactory) new SimpleXMLNodeFactory(), configFile, true, null);
    List<XMLNode> databaseNodes = findAllChildren(configNode, "database");
    if (databaseNodes.isEmpty()) {
      return;
    }
    // Makes sure the target file exists before it is opened for overwrite below; any existing
    // content is replaced, not merged.
    if (!databaseConfigFile.exists()) {
      databaseConfigFile.create();
    }
    DatabaseConfigXMLNode databaseConfigXMLNode = new DatabaseConfigXMLNode();
    for (XMLNode origDatabaseNode : databaseNodes) {
      try {
        // Shared state for the helpers; the finally block guarantees it is cleared even if a
        // helper throws or the element is skipped.
        _origDatabaseNode = origDatabaseNode;
        // The legacy element leaves config.xml's tree before anything else; a skipped element
        // therefore appears in neither output file.
        configNode.removeChildElement(_origDatabaseNode);
        _newDatabaseNode = new DatabaseXMLNode();
        // Keeps a commented-out legacy database commented out in the new file.
        if (origDatabaseNode.isCommented()) {
          _newDatabaseNode.setCommented(true);
        }

        // Tablegroups are moved back into config.xml before the database element's other content
        // is migrated.
        handleTablegroupElements(configNode);

        copyUnchangedAttributes(_origDatabaseNode, _newDatabaseNode, DatabaseXMLNode.ADDFOREIGNKEYS,
                DatabaseXMLNode.AUTOUPGRADE, DatabaseXMLNode.CHECKER, DatabaseXMLNode.DBTYPE, DatabaseXMLNode.ENV,
                DatabaseXMLNode.NAME, DatabaseXMLNode.PRINTCOMMANDS);

        copyComments(_origDatabaseNode, _newDatabaseNode);

        // True when the dbcp element lacks jdbcURL or the jndi element lacks jndi.datasource.name;
        // continue still runs the finally block.
        if (handleConnectionPoolElement()) {
          continue; // skip this config as it was deemed invalid
        }

        handleUpgradeElement();
        handleDatabaseStatisticsElement();

        // Must run before handleUnicodeColumnsSetting so a SQL Server settings node created here
        // is reused rather than duplicated.
        DBMSSettingsXMLNodeBase dbmsSettingsNode = maybeCreateDbmsSettingsNode();

        handleUnicodeColumnsSetting(dbmsSettingsNode);

        // Legacy tablespace mappings become Oracle tablespaces or SQL Server filegroups under
        // upgrade's DDL node.
        List<XMLNode> tablespacemapping = _origDatabaseNode.getChildList("tablespacemapping");
        if (tablespacemapping.size() > 0) {

          // Reuses the upgrade node that handleUpgradeElement created when a legacy `<upgrade>`
          // existed; otherwise a fresh one is added.
          UpgradeXMLNode upgradeNode = _newDatabaseNode.getChildElement(UpgradeXMLNode.ELEMENT_NAME);
          if (upgradeNode == null) {
            upgradeNode = new UpgradeXMLNode();
            _newDatabaseNode.addChild(upgradeNode);
          }

          // Only Oracle and SQL Server have a branch; for any other database type the mappings are
          // not carried over.
          switch (_newDatabaseNode.getDbType()) {
            case ORACLE:
              // Reuses an existing Oracle DDL node under upgrade or creates one.
              OraDbDdlXMLNode oraDbDdlXMLNode = upgradeNode.getOraDbDdlXMLNode();
              if (oraDbDdlXMLNode == null) {
                oraDbDdlXMLNode = new OraDbDdlXMLNode();
                upgradeNode.addChild(oraDbDdlXMLNode);
              }
              TablespacesXMLNode tablespacesXMLNode = new TablespacesXMLNode();
              // Logical names match case-insensitively against six known names; unknown names are
              // ignored, and a repeated name overwrites the earlier physical name, e.g. two ADMIN
              // mappings keep the second.
              for (XMLNode tablespaceMappingNode : tablespacemapping) {
                String logicalName = tablespaceMappingNode.getAttributeValue("logicalname");
                String physicalName = tablespaceMappingNode.getAttributeValue("physicalname");
                if (logicalName.equalsIgnoreCase("ADMIN")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.ADMIN, physicalName);
                } else if (logicalName.equalsIgnoreCase("OP")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.OP, physicalName);
                } else if (logicalName.equalsIgnoreCase("TYPELIST")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.TYPELIST, physicalName);
                } else if (logicalName.equalsIgnoreCase("INDEX")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.INDEX, physicalName);
                } else if (logicalName.equalsIgnoreCase("STAGING")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.STAGING, physicalName);
                } else if (logicalName.equalsIgnoreCase("LOB")) {
                  tablespacesXMLNode.setAttributeValue(TablespacesXMLNode.LOB, physicalName);
                }
              }
              // Added even when no mapping matched, giving an empty tablespaces element.
              oraDbDdlXMLNode.addChild(tablespacesXMLNode);

              OraLobsXMLNode oraLobsXMLNode = new OraLobsXMLNode();
              // Whenever tablespace mappings exist for Oracle, a LOB settings node with the BASIC
              // LOB type is also written.
              oraLobsXMLNode.setAttributeValue(OraLobsXMLNode.ORACLE_LOB_TYPE, OracleLobType.BASIC.toString());
              oraDbDdlXMLNode.addChild(oraLobsXMLNode);
              break;
            case SQL_SERVER:
              // SQL Server counterpart of the Oracle branch: reuse or create the DDL node under
              // upgrade.
              MssqlDbDdlXMLNode mssqlDbDdlXMLNode = upgradeNode.getMssqlDbDdlXMLNode();
              if (mssqlDbDdlXMLNode == null) {
                mssqlDbDdlXMLNode = new MssqlDbDdlXMLNode();
                upgradeNode.addChild(mssqlDbDdlXMLNode);
              }
              MssqlFilegroupsXMLNode mssqlFilegroupsXMLNode = new MssqlFilegroupsXMLNode();
              // Same matching rules as the Oracle loop; the filegroup node is filled using the
              // TablespacesXMLNode attribute declarations.
              for (XMLNode tablespaceMappingNode : tablespacemapping) {
                String logicalName = tablespaceMappingNode.getAttributeValue("logicalname");
                String physicalName = tablespaceMappingNode.getAttributeValue("physicalname");
                if (logicalName.equalsIgnoreCase("ADMIN")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.ADMIN, physicalName);
                } else if (logicalName.equalsIgnoreCase("OP")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.OP, physicalName);
                } else if (logicalName.equalsIgnoreCase("TYPELIST")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.TYPELIST, physicalName);
                } else if (logicalName.equalsIgnoreCase("INDEX")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.INDEX, physicalName);
                } else if (logicalName.equalsIgnoreCase("STAGING")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.STAGING, physicalName);
                } else if (logicalName.equalsIgnoreCase("LOB")) {
                  mssqlFilegroupsXMLNode.setAttributeValue(TablespacesXMLNode.LOB, physicalName);
                }
              }
              mssqlDbDdlXMLNode.addChild(mssqlFilegroupsXMLNode);
              break;
          }
        }
        // Reached only for elements whose connection pool passed validation.
        databaseConfigXMLNode.addChild(_newDatabaseNode);
      } finally {
        // Runs for every element, including skipped ones, so the next iteration starts with an
        // empty param cache.
        clearCaches();
      }
    }
    // config.xml is rewritten without its `<database>` elements but with the moved tablegroups;
    // both writes happen only after the whole loop succeeds.
    configNode.writeTo(configFile.outputStream(OutputMode.OVERWRITE));
    databaseConfigXMLNode.writeTo(databaseConfigFile.outputStream(OutputMode.OVERWRITE));
  }

  /**
   * Moves the unicodecolumns attribute; for non-SQL Server databases it is dropped with a warning,
   * for SQL Server it lands on the settings node, creating one if maybeCreateDbmsSettingsNode
   * returned null.
   */
  private void handleUnicodeColumnsSetting(DBMSSettingsXMLNodeBase dbmsSettingsNode) {
    String unicodeColumns = _origDatabaseNode.getAttributeValue("unicodecolumns");
    if (unicodeColumns != null) {
      if (_newDatabaseNode.getDbType() != DBType.SQL_SERVER) {
        logWarning("\"unicodecolumns\" attribute is not applicable for database types other than SQL Server.");
      } else {
        // For SQL Server the passed node is either null or the SqlserverSettingsXMLNode built
        // earlier, so the attribute always targets a SQL Server settings node.
        if (dbmsSettingsNode == null) {
          dbmsSettingsNode = new SqlserverSettingsXMLNode();
          _newDatabaseNode.addChild(dbmsSettingsNode);
        }
        dbmsSettingsNode.setAttributeValue(SqlserverSettingsXMLNode.UNICODECOLUMNS, unicodeColumns);
      }
    }
  }

  // creates the new DBMSSettingsXMLNodeBase (Oracle or SQL Server) node if there are <param> elements that should be
  // copied over to the new "advanced" configuration
  private DBMSSettingsXMLNodeBase maybeCreateDbmsSettingsNode() {
    // Returns null for database types other than Oracle and SQL Server, and whenever none of the
    // triggering params exist.
    switch (_newDatabaseNode.getDbType()) {
      case ORACLE:
        if (findParamNode("UseDbResourceMgrCancelSql") != null || findParamNode("statisticsLevel") != null
            || findParamNode("stored.outlines") != null
            || findParamNode("queryRewriteEnabled") != null) {
          OracleSettingsXMLNode newSettingsNode = new OracleSettingsXMLNode();
          _newDatabaseNode.addChild(newSettingsNode);
          // Passing null comments makes copyParamAsAttribute gather the copied params' comments
          // and set them on the new node itself.
          copyParamAsAttribute(newSettingsNode, null, "UseDbResourceMgrCancelSql",
                  OracleSettingsXMLNode.DB_RESOURCE_MGR_CANCEL_SQL, "stored.outlines",
                  OracleSettingsXMLNode.STORED_OUTLINE_CATEGORY, "queryRewriteEnabled",
                  OracleSettingsXMLNode.QUERY_REWRITE);
          // special handling for the "statisticsLevel" param - simply setting the "statisticsLevelAll" attribute to true
          XMLNode statisticsLevelParamNode = findParamNode("statisticsLevel");
          // Only the param's presence matters; its value and comment are not copied, so any
          // statisticsLevel value yields statisticsLevelAll="true".
          if (statisticsLevelParamNode != null) {
            newSettingsNode.setAttributeValue(OracleSettingsXMLNode.STATISTICS_LEVEL_ALL, "true");
          }
          return newSettingsNode;
        }
        break;
      case SQL_SERVER:
        if (findParamNode("msjdbctracelevel") != null || findParamNode("msjdbctracefile") != null) {
          SqlserverSettingsXMLNode newSettingsNode = new SqlserverSettingsXMLNode();
          _newDatabaseNode.addChild(newSettingsNode);
          // Copies the two JDBC trace params to attributes; either one alone is enough to create
          // the node.
          copyParamAsAttribute(newSettingsNode, null, "msjdbctracelevel", SqlserverSettingsXMLNode.JDBC_TRACE_LEVEL,
              "msjdbctracefile", SqlserverSettingsXMLNode.JDBC_TRACE_FILE);
          return newSettingsNode;
        }
        break;
    }
    return null;
  }

  /**
   * Handles DBCP (DbcpConnectionPoolXMLNode) and JNDI (JndiConnectionPoolXMLNode) pool element
   * @return true if the pool was misconfigured, false otherwise
   */
  private boolean handleConnectionPoolElement() {
    // Only driver="dbcp" takes this branch; every other driver value is handled as JNDI.
    if (_origDatabaseNode.getAttributeValue("driver").equals("dbcp")) {
      StringBuilder comments = new StringBuilder();
      DbcpConnectionPoolXMLNode dbcpNode = new DbcpConnectionPoolXMLNode();
      // Attached before validation; if jdbcURL is missing the whole new database node is discarded
      // anyway.
      _newDatabaseNode.addChild(dbcpNode);

      XMLNode jdbcURLParam = findParamNode("jdbcURL");
      if (jdbcURLParam == null) {
        logMisconfiguredDatabaseConfig("dbcp datasource does not contain \"jdbcURL\" parameter");
        return true;
      }
      dbcpNode.setAttributeValue(DbcpConnectionPoolXMLNode.JDBC_URL, jdbcURLParam.getAttributeValue("value"));
      // Comments from jdbcURL and the pool params are pooled into one comment for the dbcp node,
      // e.g. comments "a" and "b" give "a\nb\n".
      if (jdbcURLParam.getComment() != null && !jdbcURLParam.getComment().isEmpty()) {
        comments.append(jdbcURLParam.getComment()).append("\n");
      }

      populateDbcpElement(comments, dbcpNode);

      if (comments.length() > 0) {
        dbcpNode.setComment(comments.toString());
        // A fresh builder keeps the pool comments from also being written onto the reset-tool
        // node.
        comments = new StringBuilder();
      }

      // Runs only after the pool comment is set, reusing the now-empty builder for reset-tool
      // params.
      handleResetToolParamsElement(comments, dbcpNode);

      return false;
    } else {
      return handleJndiElement();
    }
  }

  /**
   * Populates values for the DBCP element from legacy <database> attributes and <param> elements
   */
  private void populateDbcpElement(StringBuilder comments, DbcpConnectionPoolXMLNode dbcpNode) {
    // passwordFile moves from the legacy `<database>` attribute to the pool element.
    copyAttributeValue(_origDatabaseNode, dbcpNode, "passwordFile", DbcpConnectionPoolXMLNode.PASSWORD_FILE);
    // Arguments alternate legacy param name and target declaration; the shared builder means
    // comments are appended for the caller rather than set here.
    copyParamAsAttribute(dbcpNode, comments, "maxActive", DbcpConnectionPoolXMLNode.MAX_ACTIVE, "maxIdle",
            DbcpConnectionPoolXMLNode.MAX_IDLE, "maxWait", DbcpConnectionPoolXMLNode.MAX_WAIT,
            "minEvictableIdleTimeMillis", DbcpConnectionPoolXMLNode.MIN_EVICTABLE_IDLE_TIME_MILLIS,
            "numTestsPerEvictionRun", DbcpConnectionPoolXMLNode.NUM_TESTS_PER_EVICTION_RUN, "testOnBorrow",
            DbcpConnectionPoolXMLNode.TEST_ON_BORROW, "testOnReturn", DbcpConnectionPoolXMLNode.TEST_ON_RETURN,
            "testWhileIdle", DbcpConnectionPoolXMLNode.TEST_WHILE_IDLE, "timeBetweenEvictionRunsMillis",
            DbcpConnectionPoolXMLNode.TIME_BETWEEN_EVICTION_RUNS_MILLIS, "whenExhaustedAction",
            DbcpConnectionPoolXMLNode.WHEN_EXHAUSTED_ACTION);
  }

  /**
   * Attempts to populate values for the JNDI element from the legacy <param> elements
   */
  private boolean handleJndiElement() {
    // The assertion is checked only when assertions are enabled; otherwise any non-dbcp driver is
    // treated as JNDI.
    assert _origDatabaseNode.getAttributeValue("driver").equals("jndi");
    JndiConnectionPoolXMLNode jndiNode = new JndiConnectionPoolXMLNode();
    // Attached before validation, mirroring the dbcp path; a rejected element is discarded
    // entirely.
    _newDatabaseNode.addChild(jndiNode);

    XMLNode datasourceNameParam = findParamNode("jndi.datasource.name");
    if (datasourceNameParam == null) {
      logMisconfiguredDatabaseConfig("jndi datasource does not contain \"jndi.datasource.name\" parameter");
      return true;
    }
    jndiNode.setAttributeValue(JndiConnectionPoolXMLNode.JNDI_DATASOURCE_NAME,
            datasourceNameParam.getAttributeValue("value"));
    // The datasource-name param's comment, if any, becomes the jndi node's comment.
    copyComments(datasourceNameParam, jndiNode);
    return false;
  }

  /**
   * Determines whether or not to create a ResetToolParamsXMLNode; if so, attempts to migrate the necessary attributes
   */
  private void handleResetToolParamsElement(StringBuilder comments, DbcpConnectionPoolXMLNode dbcpNode) {
    // The reset-tool node is created only when the collation attribute or at least one of the four
    // reset params is present.
    if (_origDatabaseNode.getAttributeValue("collation") != null || findParamNode("db2.instance") != null ||
            findParamNode("oracle.tnsnames") != null || findParamNode("system.username") != null || findParamNode(
            "system.password") != null) {
      ResetToolParamsXMLNode resetToolParamsNode = new ResetToolParamsXMLNode();
      dbcpNode.addChild(resetToolParamsNode);
      // collation comes from a legacy attribute, the rest from params; all absent values are left
      // unset.
      copyAttributeValue(_origDatabaseNode, resetToolParamsNode, "collation", ResetToolParamsXMLNode.COLLATION);
      copyParamAsAttribute(resetToolParamsNode, comments, "db2.instance", ResetToolParamsXMLNode.DB2_INSTANCE,
              "oracle.tnsnames", ResetToolParamsXMLNode.ORACLE_TNSNAMES, "system.username",
              ResetToolParamsXMLNode.SYSTEM_USERNAME, "system.password", ResetToolParamsXMLNode.SYSTEM_PASSWORD);
      // The builder is empty on entry, so only comments of the reset params copied here end up on
      // this node.
      if (comments.length() > 0) {
        resetToolParamsNode.setComment(comments.toString());
      }
    }
  }

  /**
   * Moves each `<tablegroup>` from the legacy database element to config.xml's root, stamping the
   * database's env on it when one is set so the association survives the move.
   */
  private void handleTablegroupElements(XMLNode configNode) {
    String env = _origDatabaseNode.getAttributeValue("env");
    List<XMLNode> tablegroups = findAllChildren(_origDatabaseNode, "tablegroup");
    // Even if env is null we will move tablegroups into config.xml as-is

    for (XMLNode tablegroup : tablegroups) {
      if (env != null) {
        tablegroup.setAttributeValue(Tablegroup.ENV.getAttributeName(), env);
      }
      configNode.addChild(tablegroup);
    }
  }

  /**
   * Migrates `<upgrade>` by copying it wholesale except two renamed attributes, which are then
   * mapped individually; verifyschema moves from the database element into upgrade only when
   * `<upgrade>` exists.
   */
  private void handleUpgradeElement() {
    XMLNode origUpgradeNode = _origDatabaseNode.getChildElement("upgrade");
    if (origUpgradeNode != null) {
      UpgradeXMLNode upgradeNode = new UpgradeXMLNode();
      _newDatabaseNode.addChild(upgradeNode);
      // The exceptions apply at every depth of the recursive copy, not just on the upgrade element
      // itself.
      copyUnchangedNodeRecursively(origUpgradeNode, upgradeNode, "oracleMarkColumnsUnused", "createIndexInParallel");
      copyAttributeValue(origUpgradeNode, upgradeNode, "oracleMarkColumnsUnused", UpgradeXMLNode.DEFERDROPCOLUMNS);

      copyAttributeValue(_origDatabaseNode, upgradeNode, "verifyschema", UpgradeXMLNode.VERIFYSCHEMA);

      handleDegreeOfParallelismForDDL(origUpgradeNode, upgradeNode);
    }
    // DDL option elements are not migrated; their presence only produces a warning, whether or not
    // `<upgrade>` exists.
    if (_origDatabaseNode.getChildElement("db2ddloptions") != null
            || _origDatabaseNode.getChildElement("oracleddloptions") != null || _origDatabaseNode.getChildElement(
            "sqlserverddlopts") != null) {
      logWarning("DDL options were detected and must be upgraded manually");
    }
  }

  /**
   * Always sets the new attribute, so a migrated upgrade node always carries a degree of
   * parallelism, e.g. absent gives "1", "DEFAULT" gives "0", "0" gives "1", "4" stays "4".
   */
  private void handleDegreeOfParallelismForDDL(XMLNode origUpgradeNode, UpgradeXMLNode upgradeNode) {
    String attributeValue = origUpgradeNode.getAttributeValue("createIndexInParallel");
    if (attributeValue == null) {
      // null means 1
      upgradeNode.setAttributeValue(UpgradeXMLNode.DEGREE_OF_PARALLELISM_FOR_DDL, "1");
    } else if (attributeValue.equals("DEFAULT")) {
      // 0 is now DEFAULT
      upgradeNode.setAttributeValue(UpgradeXMLNode.DEGREE_OF_PARALLELISM_FOR_DDL, "0");
    } else if (attributeValue.equals("0")) {
      // 0 now means no parallelism.
      upgradeNode.setAttributeValue(UpgradeXMLNode.DEGREE_OF_PARALLELISM_FOR_DDL, "1");
    } else {
      // everything else translates the same.
      upgradeNode.setAttributeValue(UpgradeXMLNode.DEGREE_OF_PARALLELISM_FOR_DDL, attributeValue);
    }
  }

  /**
   * Copies `<databasestatistics>` with all attributes and recognised children unchanged; unknown
   * children are dropped with a warning.
   */
  private void handleDatabaseStatisticsElement() {
    XMLNode origDatabaseStatisticsNode = _origDatabaseNode.getChildElement("databasestatistics");
    if (origDatabaseStatisticsNode != null) {
      DatabasestatisticsXMLNode databaseStatisticsXMLNode = new DatabasestatisticsXMLNode();
      _newDatabaseNode.addChild(databaseStatisticsXMLNode);
      copyUnchangedNodeRecursively(origDatabaseStatisticsNode, databaseStatisticsXMLNode);
    }
  }

  /**
   * Called from executeOnModule's finally block after each element.
   */
  private void clearCaches() {
    _origDatabaseNode = null;
    _paramsByName = null;
    _newDatabaseNode = null;
  }

  // *****************************
  // Utility methods
  // *****************************

  private <T> void copyAttributeValue(XMLNode origNode, PLXMLNode newNode, String origAttributeName,
                                      XMLAttributeDeclaration<T> newAttribute) {
    // An absent legacy attribute leaves the new attribute unset rather than writing null.
    String attributeValue = origNode.getAttributeValue(origAttributeName);
    if (attributeValue != null) {
      newNode.setAttributeValue(
              newAttribute,
              attributeValue
      );
    }
  }

  /**
   * Varargs alternate a String param name and its XMLAttributeDeclaration; a wrong type at either
   * position fails with ClassCastException. A null builder means this call owns the comments and
   * sets them on newNode; a supplied builder only receives appended comments.
   */
  private void copyParamAsAttribute(PLXMLNode newNode, StringBuilder comments, Object... attributes) {
    boolean addComments;
    if (comments == null) {
      comments = new StringBuilder();
      addComments = true;
    } else {
      addComments = false;
    }

    assert attributes.length % 2 == 0;
    for (int i = 0; i < attributes.length; i += 2) {
      String origParamName = (String) attributes[i];
      XMLAttributeDeclaration newAttribute = (XMLAttributeDeclaration) attributes[i + 1];
      XMLNode paramNode = findParamNode(origParamName);
      // Missing params are skipped silently, leaving their attributes unset.
      if (paramNode != null) {
        newNode.setAttributeValue(newAttribute, paramNode.getAttributeValue("value"));
        if (paramNode.getComment() != null && !paramNode.getComment().isEmpty()) {
          comments.append(paramNode.getComment()).append("\n");
        }
      }
    }
    if (addComments && comments.length() > 0) {
      newNode.setComment(comments.toString());
    }
  }

  /**
   * Copies the comment and all attributes except the excepted names, then maps each child by
   * element name to a child declaration on the new node's class, instantiates it and recurses with
   * the same exceptions.
   */
  private void copyUnchangedNodeRecursively(XMLNode origNode, PLXMLNode newNode, String... exceptions) {
    try {
      final Set<String> exceptionSet = new HashSet<String>();
      if (exceptions != null) {
        exceptionSet.addAll(Arrays.asList(exceptions));
      }
      copyComments(origNode, newNode);
      final Map<String, String> attributes = origNode.getAttributes();
      for (Map.Entry<String, String> entry : attributes.entrySet()) {
        final String attributeName = entry.getKey();
        if (!exceptionSet.contains(attributeName)) {
          newNode.setAttributeValue(attributeName, entry.getValue());
        }
      }
      for (XMLNode origChildNode : origNode.getChildren()) {
        String origElementName = origChildNode.getElementName();
        boolean found = false;
        // getFields returns public fields including inherited ones, and the modifier check keeps
        // only constants; the first declaration whose element name matches wins.
        for (Field field : newNode.getClass().getFields()) {
          if (Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(
                  field.getModifiers())) {
            // Passing null works because only static fields reach this call.
            Object fieldValue = field.get(null);
            PLXMLNode newChildNode;
            if (fieldValue instanceof XMLChildListDeclaration) {
              XMLChildListDeclaration<PLXMLNode> fieldDeclaration = (XMLChildListDeclaration<PLXMLNode>) fieldValue;
              if (fieldDeclaration.getElementName().equals(origElementName)) {
                // The declared element class must have a public no-argument constructor or
                // NoSuchMethodException is raised and rethrown unchecked.
                newChildNode = fieldDeclaration.getElementClass().getConstructor().newInstance();
              } else {
                newChildNode = null;
              }
            } else if (fieldValue instanceof XMLChildElementDeclaration) {
              XMLChildElementDeclaration<PLXMLNode> fieldDeclaration = (XMLChildElementDeclaration<PLXMLNode>) fieldValue;
              if (fieldDeclaration.getElementName().equals(origElementName)) {
                newChildNode = fieldDeclaration.getElementClass().getConstructor().newInstance();
              } else {
                newChildNode = null;
              }
            } else {
              newChildNode = null;
            }

            if (newChildNode != null) {
              newNode.addChild(newChildNode);
              copyUnchangedNodeRecursively(origChildNode, newChildNode, exceptions);
              found = true;
              break;
            }
          }
        }
        // Children with no matching declaration are not copied; only a warning records the loss.
        if (!found) {
          logWarning("Unable to find child element with name: " + origElementName);
        }
      }
    } catch(IllegalAccessException iae) {
      throw new RuntimeException(iae);
    } catch(NoSuchMethodException nsme) {
      throw new RuntimeException(nsme);
    } catch(InstantiationException ie) {
      throw new RuntimeException(ie);
    } catch(InvocationTargetException ite) {
      throw new RuntimeException(ite);
    }
  }

  /**
   * Copies the comment, then each listed attribute under the same name on both nodes; absent ones
   * are skipped.
   */
  private void copyUnchangedAttributes(XMLNode origNode, PLXMLNode newNode, XMLAttributeDeclaration... attributes) {
    copyComments(origNode, newNode);

    for (XMLAttributeDeclaration attribute : attributes) {
      String origValue = origNode.getAttributeValue(attribute.getAttributeName());
      if (origValue != null) {
        newNode.setAttributeValue(attribute, origValue);
      }
    }
  }

  private void copyComments(XMLNode origNode, PLXMLNode newNode) {
    // Null or empty comments never overwrite a comment already on the new node.
    if (origNode.getComment() != null && !origNode.getComment().isEmpty()) {
      newNode.setComment(origNode.getComment());
    }
  }

  /**
   * Matches element names exactly and case-sensitively.
   */
  private static List<XMLNode> findAllChildren(XMLNode node, final String childElementName) {
    return node.findAll(
            new XMLNodePredicate<XMLNode>() {
              @Override
              public boolean accept(XMLNode node) {
                return node.getElementName().equals(childElementName);
              }
            }
    );
  }

  private XMLNode findParamNode(String paramName) {
    // Built once per database element; clearCaches forces a rebuild for the next one.
    if (_paramsByName == null) {
      Map<String, XMLNode> ret = new HashMap<String, XMLNode>();
      List<XMLNode> params = findAllChildren(_origDatabaseNode, "param");
      for (XMLNode paramNode : params) {
        String param = paramNode.getAttributeValue("name");
        // The first param with a given name wins; each later duplicate is reported once, since the
        // map is built only once per element.
        if (ret.containsKey(param)) {
          logWarning("Duplicate param with name \"" + param + "\" was found with value \"" + paramNode.getAttributeValue(
                  "value") + "\" and will be ignored;" + " using first value found: \"" + ret.get(param)
              .getAttributeValue("value") + "\"");
          continue;
        }
        ret.put(param, paramNode);
      }
      _paramsByName = Collections.unmodifiableMap(ret);
    }
    return _paramsByName.get(paramName);
  }

  /**
   * Produces e.g. `Misconfigured <database> (name="main"; env is null): <message>`.
   */
  private void logMisconfiguredDatabaseConfig(String message) {
    String name = _origDatabaseNode.getAttributeValue("name");
    String env = _origDatabaseNode.getAttributeValue("env");
    logWarning("Misconfigured <database> (name=\"" + name + "\"; " + (env == null ? "env is null" : "env=\"" + env + "\"") + "): " + message);
  }

  private void logWarning(String message) {
    // Always logs; only test runs also keep the message for getWarnings.
    PLLoggerCategory.CONFIG.warn(message);
    if (InitTab.isRunningTests()) {
      if (_warnings == null) {
        _warnings = new ArrayList<String>();
      }
      _warnings.add(message);
    }
  }

  /**
   * Package-private accessor for tests; null when no warning was recorded or tests are not
   * running.
   */
  List<String> getWarnings() {
    return _warnings;
  }

}
