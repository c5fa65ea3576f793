/*
 * Stands in for a loader integrity-check container in tests, holding plain values that callers set
 * and read back: source and staging row counts, the first and last new IDs, the owning context,
 * the staging table and one stored object. Integrity checks come from addLoaderIntegrityCheck.
 * Before returning them, getLoaderIntegrityChecks asks the staging table's loader support to build
 * checks while the list is still empty. Block counts reuse the row-count fields.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.IDRange;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.LoaderSQLIntegrityCheck;

import java.util.ArrayList;
import java.util.List;

public class MockLoaderIntegrityCheckContainer implements LoaderIntegrityCheckContainer
{
  /**
   * Filled only by addLoaderIntegrityCheck; whether it is empty decides if a build is requested.
   */
  private List<LoaderSQLIntegrityCheck> _integrityChecks = new ArrayList<LoaderSQLIntegrityCheck>();
  private LoaderIntegrityCheckContainerContext _lvcc;
  private DBStagingTable _stagingTable;
  private long _numRowsInSourceTable;
  private long _numRowsInStagingTable;
  private long _firstNewID;
  private long _lastNewID;
  private List _lvcis = new ArrayList();
  private Object _applicationStoredObject;

  public MockLoaderIntegrityCheckContainer(LoaderIntegrityCheckContainerContext lvcc, DBStagingTable stagingTable)
  {
    _lvcc = lvcc;
    _stagingTable = stagingTable;
  }

  public List<LoaderSQLIntegrityCheck> getLoaderIntegrityChecks()
  {
    lazyBuildIntegrityChecks();
    return _integrityChecks;
  }

  private void lazyBuildIntegrityChecks()
  {
    // The build is requested on each call while the list stays empty, so a build that adds nothing
    // runs again next time; once any check is present, no further build is requested.
    if (_integrityChecks.isEmpty())
    {
      // The builder receives the context, not this container.
      _stagingTable.getLoaderSupport().buildIntegrityChecks(_lvcc);
    }
  }

  @Override
  public long getNumRowsInSourceTable()
  {
    return _numRowsInSourceTable;
  }

  public void setNumRowsInSourceTable(long numRowsInSourceTable)
  {
    _numRowsInSourceTable = numRowsInSourceTable;
  }

  @Override
  public long getNumRowsInStagingTable()
  {
    return _numRowsInStagingTable;
  }

  @Override
  public void setNumRowsInStagingTable(long numRowsInStagingTable)
  {
    _numRowsInStagingTable = numRowsInStagingTable;
  }

  public void setNumBlocksInStagingTable(int numBlocksInStagingTable)
  {
    // Blocks and rows share one counter here, so this overwrites the staging row count, widening
    // the int to long.
    _numRowsInStagingTable = numBlocksInStagingTable;
  }

  public void increaseNumRowsInStagingTable(long additionalRowsInStagingTable)
  {
    _numRowsInStagingTable += additionalRowsInStagingTable;
  }

  public long getFirstNewID()
  {
    return _firstNewID;
  }

  public void setFirstNewID(long firstNewID)
  {
    _firstNewID = firstNewID;
  }

  public long getLastNewID()
  {
    return _lastNewID;
  }

  public void setLastNewID(long lastNewID)
  {
    _lastNewID = lastNewID;
  }

  public IDRange getNewIDRange()
  {
    // A new IDRange is made on each call from the current bounds; both bounds are 0 until set.
    return new IDRange(_firstNewID, _lastNewID);
  }

  public LoaderIntegrityCheckContainerContext getLoaderIntegrityCheckContainerContext()
  {
    return _lvcc;
  }

  public DBStagingTable getStagingTable()
  {
    return _stagingTable;
  }

  public int getNumBlocksInSourceTable()
  {
    // Narrowing cast from long: counts above Integer.MAX_VALUE do not keep their value.
    return (int) _numRowsInSourceTable;
  }

  public int getNumBlocksInStagingTable()
  {
    return (int) _numRowsInStagingTable;
  }

  public List getLoaderIntegrityCheckContainerIndexes()
  {
    return _lvcis;
  }

  public void addLoaderIntegrityCheck(LoaderSQLIntegrityCheck integrityCheck)
  {
    _integrityChecks.add(integrityCheck);
  }

  public void storeObject(Object object)
  {
    _applicationStoredObject = object;
  }

  public Object getStoredObject()
  {
    return _applicationStoredObject;
  }
}
