/*
 * Stands in for the loader's integrity-check context in tests. It creates one
 * MockLoaderIntegrityCheckContainer per table of the given data model, passing itself to each. It
 * keeps load-wide state: the load command, begin timestamp, loader callbacks, statistics and
 * reference flags, modified tables and one stored object. Row counts held by the containers drive
 * thresholdSurpassed. Methods that would record load history (steps, operations, insert-selects,
 * callbacks, encryption steps) do nothing or return null. The staging-table list comes from the
 * global database dependencies, chosen by the load command's type.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderCallback;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.staging.entity.LoadCallback;
import gw.pl.staging.entity.LoadCommand;
import gw.pl.staging.entity.LoadInsertSelect;
import gw.pl.staging.entity.LoadIntegrityCheck;
import gw.pl.staging.entity.LoadOperation;
import gw.pl.staging.entity.LoadStep;
import gw.pl.staging.entity.LoadUpdateStatisticsSelect;
import gw.pl.staging.entity.TimedLoaderObject;
import gw.pl.staging.typekey.LoadCommandType;
import gw.pl.staging.typekey.LoadStepType;
import gw.pl.staging.typekey.LoaderCallbackTimeType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockLoaderIntegrityCheckContainerContext implements LoaderIntegrityCheckContainerContext
{
  /**
   * Keyed by DBTable and filled once in the constructor, never added to afterwards, so only tables
   * of the constructor's data model have a container.
   */
  private Map<DBTable, LoaderIntegrityCheckContainer> _loaderIntegrityCheckContainers = new HashMap<DBTable, LoaderIntegrityCheckContainer>();
  private Set<DBTable> _modifiedDBTables = new HashSet<DBTable>();
  private LoadCommand _loadCommand;
  private Date _beginPopulateTimestamp;
  private LoaderCallback[] _postPopulateExecutors;
  private boolean _updateDBStatistics = false;
  /**
   * Stays true until the setter changes it.
   */
  private boolean _okayToReferenceExistingNonAdminRows = true;
  private Object _applicationStoredObject;

  public MockLoaderIntegrityCheckContainerContext(DataModel dm, LoadCommand loadCommand)
  {
    _loadCommand = loadCommand;

    DBTable[] dbTables = dm.getDBTables();

    for (DBTable dbTable : dbTables)
    {
      LoaderIntegrityCheckContainer container = new MockLoaderIntegrityCheckContainer(this, dbTable.getStagingTable());
      _loaderIntegrityCheckContainers.put(dbTable, container);
    }

    // Starts as an empty array rather than null, so callers can iterate before setLoaderCallbacks
    // is called.
    _postPopulateExecutors = new LoaderCallback[0];
  }

  public boolean thresholdSurpassed(DBTable dbTable)
  {
    // The container is looked up twice; a table outside the data model gives null and the call
    // throws NullPointerException.
    long dbTableRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    long stagingRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    // Strictly greater: source 5 and staging 6 gives true, 5 and 5 gives false; with both counts
    // at their default 0 the result is false.
    return stagingRowCount > dbTableRowCount;
  }

  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbTable)
  {
    return _loaderIntegrityCheckContainers.get(dbTable);
  }

  public void addModifiedSourceTable(DBTable dbTable)
  {
    _modifiedDBTables.add(dbTable);
  }

  public DBTable[] getModifiedSourceTables()
  {
    // The set collapses duplicates, so a table added twice appears once; the order follows HashSet
    // iteration, not the order of the adds.
    return _modifiedDBTables.toArray(new DBTable[_modifiedDBTables.size()]);
  }

  public LoadCommand getLoadCommand()
  {
    return _loadCommand;
  }

  public LoadCommand getLoadCommandInNewBundle()
  {
    EntityBundleImpl bundle = new EntityBundleImpl();
    // Replaces the stored command with what the new bundle returns, so later getLoadCommand calls
    // return that bundled command too.
    _loadCommand = (LoadCommand) bundle.add(_loadCommand);
    return _loadCommand;
  }

  public Date getBeginLoadTimestamp()
  {
    return _beginPopulateTimestamp;
  }

  public void setBeginLoadTimestamp(Date beginPopulateTimestamp)
  {
    _beginPopulateTimestamp = beginPopulateTimestamp;
  }

  public LoaderCallback[] getLoaderCallbacks()
  {
    return _postPopulateExecutors;
  }

  public void setLoaderCallbacks(LoaderCallback[] postPopulateExecutors)
  {
    _postPopulateExecutors = postPopulateExecutors;
    // The array is stored as given and each callback is numbered by its index, starting at 0; a
    // null array or null element throws NullPointerException.
    for (int ctr = 0; ctr < _postPopulateExecutors.length; ctr++)
    {
      _postPopulateExecutors[ctr].setInstantiationOrder( ctr );
    }
  }

  public boolean getUpdateDBStatisticsWithEstimates()
  {
     // Reads the flag written by setUpdateDBStatistics, which is false by default.
     return _updateDBStatistics;
  }


  public boolean isOkayToReferenceExistingNonAdminRows()
  {
    return _okayToReferenceExistingNonAdminRows;
  }

  public void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows)
  {
    _okayToReferenceExistingNonAdminRows = okayToReferenceExistingNonAdminRows;
  }

  /**
   * From here the history-recording methods are no-ops or return null, so tests using this context
   * must cope with null steps, operations and records.
   */
  public boolean persistBeans()
  {
    return false;
  }

  public LoadStep createAndCommitStep(LoadStepType stepType)
  {
    return null;
  }

  public void commitLoadCommandInSeperateTx(Bundle bundle)
  {
  }

  public void commitBundleInSeparateTx(Bean bean)
  {
  }

  public void setAffectedRowCount(LoadOperation op, long rowCount)
  {
  }

  public void setFKEnablingDuration(LoadInsertSelect loadInsertSelect, long durationMS)
  {
  }

  public LoadStep getLoadStep(LoadOperation op)
  {
    return null;
  }

  public void setAndCommitEndTime(LoadStep step)
  {
  }

  public LoadStep setAndCommitEndTime(LoadOperation op)
  {
    return null;
  }

  public void setAndCommitEndTimeOnOp(LoadOperation op)
  {
  }

  public void setEndTimeToStartTime(TimedLoaderObject targetTLO, TimedLoaderObject sourceTLO)
  {
  }

  public void setEndTimeToStartTime(TimedLoaderObject tlo)
  {
  }

  public void setEndTime(TimedLoaderObject tlo)
  {
  }

  public void setStartTime(TimedLoaderObject tlo)
  {
  }

  public LoadOperation createAndCommitOperation(LoadStep loadStep, long rowCount, int errorCount, String tableName, int execOrder)
  {
    return null;
  }

  public void setIDs(LoaderIntegrityCheckContainer container, LoadOperation op)
  {
  }

  public void forceNonzeroRowCountsForAllStagingTables(){
    for(LoaderIntegrityCheckContainer container: _loaderIntegrityCheckContainers.values()){
      // Overwrites any earlier staging count with 1; source counts start at 0, so
      // thresholdSurpassed then returns true for each table unless a source count of 1 or more was
      // set.
      container.setNumRowsInStagingTable(1);
    }
  }

  public void setLoadStep(LoadOperation op, LoadStep step)
  {
  }

  public void setErrorCount(LoadCommand history, int errorCount)
  {
  }

  public void setErrorCount(LoadOperation op, int errorCount)
  {
  }

  public LoadInsertSelect createInsertSelect(LoadStep loadStep, LoadOperation op, String insertSelect, int isCtr)
  {
    return null;
  }

  public LoadUpdateStatisticsSelect createUpdateStatisticsSelect(LoadStep loadStep, LoadOperation op, String tableName, String updateStatisticsSelect, int ussCtr)
  {
    return null;
  }

  public LoadIntegrityCheck createLoadIntegrityCheck(LoadStep loadStep, LoadOperation op, LoaderSQLIntegrityCheck integrityCheck, int icCtr)
  {
    return null;
  }

  public LoadCallback createLoadCallback(LoadStep loadStep, LoadOperation op, int lcCtr, LoaderCallback lc, LoaderCallbackTimeType ltct)
  {
    return null;
  }

  public LoadOperation addLoadOperationToBundle(LoadCommand loadHistory, LoadOperation loadOperation)
  {
    return null;
  }

  public void createLoadCallbackResult(LoadCommand loadHistory, List dbOperationResults, int resultCtr, LoadCallback lc)
  {
  }

  public LoadStep createAndPushStep(LoadCommand loadHistory, LoadStepType stepType)
  {
    return null;
  }

  public void popStep(LoadStep loadStep)
  {
  }

  public LoadOperation createOperation(LoadStep loadStep, long rowCount, String tableName, int opCtr)
  {
    return null;
  }

  public LoadCallback addLoadCallbackToBundle(LoadCommand loadHistory, LoadCallback lc)
  {
    return null;
  }

  public LoadStep addStepToBundle(LoadCommand history, LoadStep step)
  {
    return null;
  }

  public LoadIntegrityCheck addLoadIntegrityCheckToBundle(LoadCommand loadHistory, LoadIntegrityCheck loadIntegrityCheck)
  {
    return null;
  }

  public LoadInsertSelect addLoadInsertSelectToBundle(LoadCommand loadHistory, LoadInsertSelect loadInsertSelect)
  {
    return null;
  }

  public void setQuery(LoadInsertSelect loadInsertSelect, String query)
  {
  }

  public void setAffectedRowCount(LoadInsertSelect loadInsertSelect, long affectedRowCount)
  {
  }

  public List<DBStagingTable> getDBStagingTables()
  {
    // A null command goes to the else branch, as does any command type other than
    // zone-source-loaded.
    if( _loadCommand != null &&
        _loadCommand.getCommandType().equals( LoadCommandType.TC_ZONESOURCELOADED.get() ) )
    {
      // Reads from the global database, not from the DataModel given to the constructor.
      return DatabaseDependencies.getDatabase().getDataModel().getDBZoneStagingTables();
    }
    else
    {
      return DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    }
  }

  public Key beginEncryptStep( String tableName, List<? extends DBColumn> columnsToEncrypt, List<? extends DBColumn> columnsToDecrypt, String selectStmt, String updateStmt, int sizeOfUpdateChunk )
  {
    // Returns a null key, and the matching end and persist methods do nothing, so no encryption
    // step is tracked.
    return null;
  }

  public void endEncryptStep( Key upgradeEncryptStepKey, int rowsAffected )
  {
  }

  public void persistEncryptChunk( Key upgradeEncryptStepKey, int sizeOfUpdateChunk, Date startTime )
  {
  }

  public void storeObject(Object object)
  {
    // One slot: each call replaces the previous object.
    _applicationStoredObject = object;
  }

  public Object getStoredObject()
  {
    return _applicationStoredObject;
  }

  public void setUpdateDBStatistics(boolean updateDBStatistics)
  {
    _updateDBStatistics = updateDBStatistics;
  }
}
