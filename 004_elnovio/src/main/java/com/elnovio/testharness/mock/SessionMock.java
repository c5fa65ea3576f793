/*
 * In-memory transaction session for tests, holding an entity bundle, a lock manager backed by a
 * recorder that keeps every lock request and reports requested exclusive locks as acquired, and a
 * list of transaction callbacks. Commit writes any modified beans through TestBundleWriter, runs
 * before-commit callbacks, notifies the global cache when one is configured, runs after-commit
 * callbacks, then replaces the bundle with a fresh one and drops all callbacks. Rollback runs
 * after-rollback callbacks and resets the bundle the same way. SQL tracking, isolation and cleanup
 * calls do nothing, and each commit, rollback and flush is bracketed by a profiler frame that is
 * popped even on failure.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.AbstractLogEnabled;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.VersionedKey;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.DBLock;
import com.elnovio.pl.system.transaction.DBLockManager;
import com.elnovio.pl.system.transaction.DBLocker;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.transaction.TransactionCallback;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SessionMock extends AbstractLogEnabled implements Session
{
  /**
   * Current bundle; replaced by a new EntityBundleImpl after every commit and rollback.
   */
  EntityBundleImpl _bundle;
  private DBLockManager _lockManager;

  /**
   * Callbacks run by commit and rollback in list order; cleared once either finishes.
   */
  private List _callbacks = new ArrayList();

  public SessionMock(Transaction transaction)
  {
    // A transaction without a bundle gets a fresh empty one, so _bundle is non-null once
    // construction completes.
    if (transaction.getBundle() != null)
      setBundle(transaction.getBundle());
    else
      setBundle(new EntityBundleImpl());

    // The lock manager is backed by DBLockerMock with concurrent read support enabled.
    _lockManager = new DBLockManager(new DBLockerMock(true));
  }

  /**
   * Lock backend that only records locks in two lists; nothing reaches a database and no request
   * is refused.
   */
  private static class DBLockerMock implements DBLocker
  {
    private boolean _supportsConcurrentRead;
    private Collection _existingSharedLocks = new ArrayList();
    private Collection _existingExclusiveLocks = new ArrayList();

    public DBLockerMock(boolean supportsConcurrentRead)
    {
      _supportsConcurrentRead = supportsConcurrentRead;
    }

    public Collection getExistingSharedLocks()
    {
      return _existingSharedLocks;
    }

    public Collection getExistingExclusiveLocks()
    {
      return _existingExclusiveLocks;
    }

    public void lockDBLocks(IEntityType type, Collection dbLocks)
    {
      // Bulk lock requests are recorded as shared locks regardless of entity type.
      _existingSharedLocks.addAll(dbLocks);
    }

    /**
     * Return true if this implementation supports a mix of read lock and exclusive lock in a
     * session.
     *
     * @return the value given at construction.
     */
    public boolean doesSupportReadCompatableLock()
    {
      return _supportsConcurrentRead;
    }

    public void acquireReadCompatableLock(IEntityType type, DBLock dbLock)
    {
        _existingSharedLocks.add(dbLock);
    }

    public Collection<DBLock> acquireExclusiveLock(IEntityType type, Collection<DBLock> dbLocks )
    {
        _existingExclusiveLocks.addAll(dbLocks);
        // Returns the requested collection itself, reporting every requested lock as acquired.
        return dbLocks;
    }
  }

  public VersionableBean loadVersionOfBean(VersionedKey key)                                                                                  throws ConcurrentDataChangeException
  {
    try
    {
      // The cast fails with ClassCastException for a non-versionable bean, which the catch below
      // turns into IllegalArgumentException.
      VersionableBean bean = (VersionableBean) _bundle.loadBean(key.getId());
      Integer version = bean.getBeanVersion();
      // A missing version counts as a mismatch; e.g. key version 3 against bean version 4 throws
      // ConcurrentDataChangeException carrying that key and bean.
      if (version == null || version.intValue() != key.getVersion())
        throw new ConcurrentDataChangeException(new VersionedKey[]
        { key }, new VersionableBean[]
        { bean });
      return bean;
    }
    catch (ClassCastException e)
    {
      throw new IllegalArgumentException(key + " is not the key of a versionable bean");
    }
  }

  public EntityBundleImpl getBundle()
  {
    return _bundle;
  }

  public void setBundle(EntityBundleImpl bundle)
  {
    // Setting the same instance again is a no-op.
    if (bundle == _bundle)
      return;
    _bundle = bundle;
  }


  public void prepareForExternalCall() {
    // no-op
  }

  public DBLockManager getLockManager()
  {
    return _lockManager;
  }

  public boolean hasWriteOccurred() {
    return false;
  }

  public void cleanUp()
  {
  }


  public List getMostRecentSQL()
  {
    // A new empty list on each call, so no SQL history is kept.
    return new ArrayList();
  }

  public void addSQL(SQLDebugWrapper sqlDebugWrapper)
  {
  }

  public int getMaxSizeOfMostRecentSQL()
  {
    return 0;
  }

  public void clearLastSQL()
  {
  }

  public ChangedBeans commit() throws TransactionException
  {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.COMMIT_TAG);
    try
    {
      ChangedBeans changedBeans = new ChangedBeans();
      // Flush only when the bundle has modifications; otherwise the returned ChangedBeans stays
      // empty.
      if (_bundle.hasModifiedBeans())
      {
        changedBeans.merge(flush());
      }
      // Runs before the inner try, so an exception from a before-commit callback escapes without
      // the cache notification, after-commit callbacks, bundle reset or callback clearing.
      doBeforeCommitCallbacks();

      try
      {
        // Check for null, before going through all the work here.
        if(PLDependencies.getGlobalCache() != null){
          // Tell the global cache that the local transaction is complete.
          PLDependencies.getGlobalCache().localTransactionComplete(changedBeans);
        }

        // Errors from after-commit callbacks are logged and swallowed, so commit still returns the
        // changed beans.
        doAfterCommitCallbacks();
      }
      finally
      {
        // Runs even if the cache notification fails, leaving the session with a fresh bundle and
        // no callbacks.
        resetBundle();
        clearCallbacks();
      }
      return changedBeans;
    }
    finally
    {
      // Popped in finally so the profiler stack stays balanced even when flush or a callback
      // throws.
      Profiler.pop( profilerFrame );
    }
  }

  public void rollback() throws TransactionException
  {
    ProfilerFrame profilerFrame = Profiler.push( ProfilerTag.ROLLBACK_TAG );
    try
    {
      try
      {
        doAfterRollbackCallbacks();
      }
      finally
      {
        resetBundle();
        // By this point _bundle is the new bundle from resetBundle, so the clear applies to that
        // new instance.
        _bundle.clear();
        clearCallbacks();
      }
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }
  }

  public void setTransactionIsolation(int level) throws TransactionException
  {
  }

  private ChangedBeans flush()
  {
    ProfilerFrame profilerFrame = Profiler.push( ProfilerTag.FLUSH_TAG );
    try
    {
      // A new writer per flush commits the current bundle and reports which beans changed.
      TestBundleWriter bw = new TestBundleWriter();
      return bw.commitBundle(_bundle);
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }

  }

  /**
   * Unlike the after-commit and after-rollback loops, a throwing before-commit callback stops this
   * loop and skips the remaining callbacks.
   */
  private synchronized void doBeforeCommitCallbacks()
  {
    for (int i = 0; i < _callbacks.size(); i++)
    {
      TransactionCallback callback = (TransactionCallback) _callbacks.get(i);
      callback.beforeCommit();
    }
  }

  private synchronized void doAfterRollbackCallbacks()
  {
    for (int i = 0; i < _callbacks.size(); i++)
    {
      TransactionCallback callback = (TransactionCallback) _callbacks.get(i);
      try
      {
        callback.afterRollback();
      }
      catch (Throwable t)
      {
        // Failures are logged and ignored so each remaining callback still gets afterRollback.
        getLogger().error("Transaction callback threw an error which was ignored", t);
      }
    }
  }

  private synchronized void doAfterCommitCallbacks()
  {
    for (int i = 0; i < _callbacks.size(); i++)
    {
      TransactionCallback callback = (TransactionCallback) _callbacks.get(i);
      try
      {
        callback.afterCommit();
      }
      catch (Throwable t)
      {
        getLogger().error("Transaction callback threw an error which was ignored", t);
      }
    }
  }

  private synchronized void clearCallbacks()
  {
    _callbacks.clear();
  }

  /**
   * Goes through setBundle with a new instance, which never equals the current one, so the
   * replacement always takes effect.
   */
  private void resetBundle()
  {
    // Create a brand new bundle.
    setBundle(new EntityBundleImpl());
  }
}
