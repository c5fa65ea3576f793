package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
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
import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.instrumentation.UninstrumentedSQLInstrumentor;
import com.elnovio.pl.system.staging.LoadCallback;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.LoadInsertSelect;
import com.elnovio.pl.system.staging.LoadIntegrityCheck;
import com.elnovio.pl.system.staging.LoadOperation;
import com.elnovio.pl.system.staging.LoadStep;
import com.elnovio.pl.system.staging.LoadUpdateStatisticsSelect;
import com.elnovio.pl.system.staging.TimedLoaderObject;
import com.elnovio.pl.system.typelist.tl.LoadCommandType;
import com.elnovio.pl.system.typelist.tl.LoadStepType;
import com.elnovio.pl.system.typelist.tl.LoaderCallbackTimeType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockLoaderIntegrityCheckContainerContext implements LoaderIntegrityCheckContainerContext {
  /**
   * Keyed by DBTable; filled only in the constructor, so tables outside the data model given there
   * have no container.
   */
  private Map _loaderIntegrityCheckContainers = new HashMap();
  /**
   * A set, so adding the same table twice records it once.
   */
  private Set _modifiedDBTables = new HashSet();
  private LoadCommand _loadCommand;
  private Date _beginPopulateTimestamp;
  private LoaderCallback[] _postPopulateExecutors;
  /**
   * Defaults to false and is read back by getUpdateDBStatisticsWithEstimates.
   */
  private boolean _updateDBStatistics = false;
  private boolean _okayToReferenceExistingNonAdminRows = true;
  private Object _applicationStoredObject;

  /**
   * Each container is given this context and the table's staging table, so lazy check building
   * inside a container calls back into this same context.
   */
  public MockLoaderIntegrityCheckContainerContext(DataModel dm, LoadCommand loadCommand){
    _loadCommand = loadCommand;
    DBTable[] dbTables = dm.getDBTables();
    for( DBTable dbTable : dbTables ){
      LoaderIntegrityCheckContainer lvc = new MockLoaderIntegrityCheckContainer(this,dbTable.getStagingTable());
      _loaderIntegrityCheckContainers.put(dbTable,lvc);
    }
    // An empty array rather than null, so callers can loop over getLoaderCallbacks without a null
    // check.
    _postPopulateExecutors = new LoaderCallback[0];
  }

  /**
   * True only when staging rows exceed source rows: source 10 and staging 11 gives true, 10 and 10
   * gives false. A table with no container makes the lookup return null and this throws a
   * NullPointerException.
   */
  public boolean thresholdSurpassed(DBTable dbTable) {
    int dbTableRowCount  = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInSourceTable();
    int stagingRowCount = getLoaderIntegrityCheckContainer(dbTable).getNumRowsInStagingTable();
    return stagingRowCount > dbTableRowCount;
  }

  public LoaderIntegrityCheckContainer getLoaderIntegrityCheckContainer(DBTable dbTable){
    return (LoaderIntegrityCheckContainer)_loaderIntegrityCheckContainers.get(dbTable);
  }

  public void addModifiedSourceTable(DBTable dbTable){
    _modifiedDBTables.add(dbTable);
  }

  /**
   * Order of the returned array is not defined, because the tables come from a HashSet.
   */
  public DBTable[] getModifiedSourceTables(){
    return (DBTable[])_modifiedDBTables.toArray(new DBTable[_modifiedDBTables.size()]);
  }
    
  public LoadCommand getLoadCommand(){
    return _loadCommand;
  }

  public LoadCommand getLoadCommandInNewBundle() {
    //work on a new bundle
    EntityBundleImpl bundle = new EntityBundleImpl();
    // Replaces the held command with the instance the new bundle returns, so later getLoadCommand
    // calls see that instance.
    _loadCommand = (LoadCommand) bundle.add(_loadCommand);
    return _loadCommand;
  }

  public Date getBeginLoadTimestamp() {
    return _beginPopulateTimestamp;
  }

  public void setBeginLoadTimestamp(Date beginPopulateTimestamp){
    _beginPopulateTimestamp = beginPopulateTimestamp;
  }

  public LoaderCallback[] getLoaderCallbacks(){
    return _postPopulateExecutors;
  }

  public void setLoaderCallbacks(LoaderCallback[] postPopulateExecutors) {
    _postPopulateExecutors = postPopulateExecutors;
  }

  public boolean getUpdateDBStatisticsWithEstimates() {
    return _updateDBStatistics;
  }

  public boolean isOkayToReferenceExistingNonAdminRows(){
    return _okayToReferenceExistingNonAdminRows;
  }

  public void setOkayToReferenceExistingNonAdminRows(boolean okayToReferenceExistingNonAdminRows) {
    _okayToReferenceExistingNonAdminRows = okayToReferenceExistingNonAdminRows;
  }

  /**
   * Always false, so no beans are persisted through this context.
   */
  public boolean persistBeans() {
    return false;
  }


  /**
   * This and the step, operation, select, check and callback creators and lookups below return
   * null, so code under test must tolerate null results when run against this context.
   */
  public LoadStep createAndCommitStep(LoadStepType stepType) {
    return null;  
  }
  
  /**
   * Commit and setter bookkeeping methods like this one do nothing and record nothing, so tests
   * cannot check what was passed to them.
   */
  public void commitLoadCommandInSeperateTx(EntityBundle bundle) {
  }

  public void commitBundleInSeparateTx(Bean bean) {
  }

  public void setAffectedRowCount(LoadOperation op, int rowCount) {
  }

  public LoadStep getLoadStep(LoadOperation op) {
    return null;    
  }

  public void setAndCommitEndTime(LoadStep step) {
  }

  public LoadStep setAndCommitEndTime(LoadOperation op) {
    return null;    
  }

  public void setAndCommitEndTimeOnOp(LoadOperation op) {
  }

  public void setEndTimeToStartTime(TimedLoaderObject targetTLO, TimedLoaderObject sourceTLO) {
  }

  public void setEndTimeToStartTime(TimedLoaderObject tlo) {
  }

  public void setEndTime(TimedLoaderObject tlo) {
  }

  public void setStartTime(TimedLoaderObject tlo) {
  }

  public LoadOperation createAndCommitOperation(LoadStep loadStep, int rowCount, int errorCount,
                                       String tableName, int execOrder) {
    return null;  
  }

  public void setIDs( LoaderIntegrityCheckContainer licc, LoadOperation op) {
  }

  public void setLoadStep(LoadOperation op, LoadStep step) {
 }

  public void setErrorCount(LoadCommand history, int errorCount) {
  }

  public void setErrorCount(LoadOperation op, int errorCount) {
  }

  public LoadInsertSelect createInsertSelect(LoadStep loadStep, LoadOperation op, String insertSelect, int isCtr) {
    return null;  
  }

  public LoadUpdateStatisticsSelect createUpdateStatisticsSelect(LoadStep loadStep, LoadOperation op,
                                                                 String tableName, String updateStatisticsSelect, int ussCtr) {
    return null;  
  }

  public LoadIntegrityCheck createLoadIntegrityCheck(LoadStep loadStep, LoadOperation op,
                                                     LoaderSQLIntegrityCheck integrityCheck, int icCtr) {
    return null;  
  }

  public LoadCallback createLoadCallback(LoadStep loadStep, LoadOperation op, int lcCtr, LoaderCallback callback,
                                         LoaderCallbackTimeType executionTime) {
    return null;  
  }

  public LoadOperation addLoadOperationToBundle(LoadCommand loadHistory, LoadOperation loadOperation) {
    return null;  
  }

  public void createLoadCallbackResult(LoadCommand loadHistory, List dbOperationResults, int resultCtr, LoadCallback lc) {
  }

  public LoadStep createAndPushStep(LoadCommand loadHistory, LoadStepType stepType) {
    return null;  
  }

  public void popStep(LoadStep loadStep) {
  }

  public LoadOperation createOperation(LoadStep loadStep, int rowCount, String tableName, int execOrder) {
    return null;  
  }

  public LoadCallback addLoadCallbackToBundle(LoadCommand loadHistory, LoadCallback lc) {
    return null;  
  }

  public LoadStep addStepToBundle(LoadCommand history, LoadStep step) {
    return null;  
  }

  public LoadIntegrityCheck addLoadIntegrityCheckToBundle(LoadCommand loadHistory, LoadIntegrityCheck loadIntegrityCheck) {
    return null;  
  }

  public LoadInsertSelect addLoadInsertSelectToBundle(LoadCommand loadHistory, LoadInsertSelect loadInsertSelect) {
    return null;  
  }

  public void setQuery(LoadInsertSelect loadInsertSelect, String query) {
  }

  public void setAffectedRowCount(LoadInsertSelect loadInsertSelect, Integer affectedRowCount) {
  }

  /**
   * A null load command falls through to the regular staging tables; only the zone-source-loaded
   * command type selects the zone staging tables. Both come from the global database's data model,
   * not the one given to the constructor.
   */
  public List<DBStagingTable> getDBStagingTables() {
    if( _loadCommand != null && 
        _loadCommand.getCommandType().equals(LoadCommandType.TC_ZONESOURCELOADED.get()) ){
      return DatabaseDependencies.getDatabase().getDataModel().getDBZoneStagingTables();
    } else {
      return DatabaseDependencies.getDatabase().getDataModel().getDBStagingTables();
    }
  }

  /**
   * Returns the shared uninstrumented instance on every call.
   */
  public SQLInstrumentor getSQLInstrumentor(){
    return UninstrumentedSQLInstrumentor.getInstance();
  }

  /**
   * Returns no key, so endEncryptStep and persistEncryptChunk receive null when called with this
   * result.
   */
  public Key beginEncryptStep(String tableName, List<? extends DBColumn> columnsToEncrypt,
                              List<? extends DBColumn> columnsToDecrypt, String selectStmt,
                              String updateStmt, int sizeOfUpdateChunk) {
    return null;  
  }

  public void endEncryptStep(Key upgradeEncryptStepKey, int rowsAffected) {
  }

  public void persistEncryptChunk(Key upgradeEncryptStepKey, int sizeOfUpdateChunk, Date startTime) {
  }

  /**
   * A single slot separate from each container's own stored object; a second call overwrites the
   * first.
   */
  public void storeObject(Object object) {
    _applicationStoredObject = object;
  }

  public Object getStoredObject() {
    return _applicationStoredObject;
  }

  public void setUpdateDBStatistics(boolean updateDBStatistics) {
    _updateDBStatistics = updateDBStatistics;
  }

  /**
   * Sets, rather than adds to, every container's staging count to 1, so a table with a source
   * count of 0 then passes thresholdSurpassed.
   */
  public void forceNonzeroRowCountsForAllStagingTables(){
    Iterator iterator = _loaderIntegrityCheckContainers.values().iterator();
    while (iterator.hasNext()) {
      LoaderIntegrityCheckContainer lvc = (LoaderIntegrityCheckContainer) iterator.next();
      lvc.setNumRowsInStagingTable(1);
    }
  }
}
