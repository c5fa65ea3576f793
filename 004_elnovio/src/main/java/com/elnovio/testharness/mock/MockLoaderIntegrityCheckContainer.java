package com.elnovio.testharness.mock;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import java.util.ArrayList;
import java.util.List;

public class MockLoaderIntegrityCheckContainer implements LoaderIntegrityCheckContainer {
 
  /**
   * Stays empty until addLoaderIntegrityCheck is called; emptiness is what triggers a build.
   */
  private List<LoaderSQLIntegrityCheck> _integrityChecks = new ArrayList();
  private LoaderIntegrityCheckContainerContext _lvcc;
  private DBStagingTable _stagingTable;
  private int _numRowsInSourceTable;
  private int _numRowsInStagingTable;
  private int _firstNewID;
  private int _lastNewID;
  /**
   * Nothing in this class adds to this list, so callers get an empty list unless they fill the
   * returned object themselves.
   */
  private List _lvcis = new ArrayList();
  private Object _applicationStoredObject;
  
  public MockLoaderIntegrityCheckContainer(LoaderIntegrityCheckContainerContext lvcc,
                                           DBStagingTable stagingTable){
    _lvcc         = lvcc;
    _stagingTable = stagingTable;
  }
  
  public List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks(){
    lazyBuildIntegrityChecks();
    return _integrityChecks;
  }

  /**
   * If no check has been added, every call asks the loader support to build again, so a build that
   * adds nothing repeats on each getLoaderIntegrityChecks call.
   */
  private void lazyBuildIntegrityChecks(){
    if( _integrityChecks.isEmpty() ){
      _stagingTable.getLoaderSupport().buildIntegrityChecks(_lvcc);
    }
  }
  
  public int getNumRowsInSourceTable(){
    return _numRowsInSourceTable;
  }
  
  public void setNumRowsInSourceTable(int numRowsInSourceTable){
    _numRowsInSourceTable = numRowsInSourceTable;
  }

  public int getNumRowsInStagingTable(){
    return _numRowsInStagingTable;
  }

  public void setNumRowsInStagingTable(int numRowsInStagingTable){
    _numRowsInStagingTable = numRowsInStagingTable;
  }

  /**
   * Writes the staging row count, so a later getNumRowsInStagingTable returns this block value.
   */
  public void setNumBlocksInStagingTable( int numBlocksInStagingTable ){
    _numRowsInStagingTable = numBlocksInStagingTable;
  }

  /**
   * Adds to the current count; a negative argument lowers it, with no floor at zero.
   */
  public void increaseNumRowsInStagingTable( int additionalRowsInStagingTable ) {
    _numRowsInStagingTable += additionalRowsInStagingTable;
  }
  
  public int getFirstNewID(){
    return _firstNewID;
  }

  public void setFirstNewID(int firstNewID){
    _firstNewID = firstNewID;
  }

  public int getLastNewID(){
    return _lastNewID;
  }

  public void setLastNewID(int lastNewID){
    _lastNewID = lastNewID;
  }

  /**
   * Builds a fresh range from the two fields on each call; with neither set, both ends are 0.
   */
  public IDRange getNewIDRange() {
    return new IDRange(_firstNewID,_lastNewID);
  }

  public LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext(){
    return _lvcc;
  }
  
  public DBStagingTable getStagingTable(){
    return _stagingTable;
  }
  
  /**
   * Returns the source row count, since no separate block count is kept.
   */
  public int getNumBlocksInSourceTable(){
    return _numRowsInSourceTable;
  }
  
  public int getNumBlocksInStagingTable(){
    return _numRowsInStagingTable;
  }
  
  public List getLoaderIntegrityCheckContainerIndexes(){
    return _lvcis;
  }
  
  public void addLoaderIntegrityCheck(LoaderSQLIntegrityCheck integrityCheck){
    _integrityChecks.add(integrityCheck);
  }

  /**
   * Holds a single object; a second call replaces the first.
   */
  public void storeObject(Object object) {
    _applicationStoredObject = object;
  }

  public Object getStoredObject() {
    return _applicationStoredObject;
  }

}
