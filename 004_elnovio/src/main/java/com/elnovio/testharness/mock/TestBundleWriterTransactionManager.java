/*
 * Runs each transaction block on the calling thread inside a SessionMock, with the block's service
 * token and a fresh timestamp from the system clock. When the block has a user, a log4j MDC user
 * entry is also set. It then commits the session and restores the previous state afterwards. Each
 * thread may hold one open session at a time in a ThreadLocal, and begin refuses a second. The
 * forked-thread variants run execute on a new thread, which gets its own session slot, and commits
 * are written with a new TestBundleWriter.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NestedTransactionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.pl.system.transaction.TransactionManager;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.Date;

import org.apache.log4j.MDC;

/**
 * Transaction manager that commits bundles with {@link TestBundleWriter} rather than the normal
 * bundle writer and runs transactions in {@link SessionMock} sessions.
 * <p>
 * Calling TestBundleWriterTransactionManager.init() installs a new instance as the transaction
 * manager.
 */
public class TestBundleWriterTransactionManager implements TransactionManager {

  public static void init() {
    ServerDependencies.setTransactionManager(new TestBundleWriterTransactionManager());
  }

  /** Commits the bundle with a {@link TestBundleWriter}. */
  public ChangedBeans commitBundle(EntityBundleImpl bundle) throws TransactionException {
    SystemClock systemClock = PLDependencies.getSystemClock();
    // Without common dependencies no timestamp is set, and the commit still proceeds.
    if (PLDependencies.getCommonDependencies() != null) {
      // Set the commit timestamp when the common dependencies are available.
      Date timestamp = new Date(systemClock.currentTimeMillis());
      PLDependencies.getCommonDependencies().setTimestamp(timestamp);
    }
    // A new writer per commit, built with the default constructor, so its changes are mirrored
    // into the mock entity source when one is installed.
    return new TestBundleWriter().commitBundle(bundle);
  }

  /** Mapping of threads to their active sessions. */
  private ThreadLocal _sessionLocals = new ThreadLocal();

  public ChangedBeans execute(final Transaction block) throws TransactionException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.SESSION_TAG);
    // Tracks whether the inner finally already popped the profiler frame. The outer finally pops
    // it only when an exception escaped before that point, so the frame is never popped twice.
    boolean popped = false;
    try {
      // Run the block under its own service token, restoring the previous one afterwards
      ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
      try {
        PLDependencies.getCommonDependencies().setServiceToken(block.getServiceToken());
        SystemClock systemClock = PLDependencies.getSystemClock();
        Date timestamp = new Date(systemClock.currentTimeMillis());
        PLDependencies.getCommonDependencies().setTimestamp(timestamp);

        boolean mdcPut = false;
        if (block.getServiceToken() != null) {
          Key userID = block.getServiceToken().getUserID();
          String userIDStr = (userID == null) ? "Unathenticated" : String.valueOf(userID.getValue());
          // The user entry is added only when none exists, and mdcPut makes sure only the call
          // that added it removes it, so an outer entry survives.
          if (userID != null && MDC.get("user") == null) {
            MDC.put("user", userIDStr);
            mdcPut = true;
          }
        }

        Session session = new SessionMock(block);
        try {
          // A nested call on the same thread throws NestedTransactionException here; the catch
          // then rolls back and rethrows it, and the session check in the finally leaves the outer
          // session open.
          begin(session);
          block.run();
          return session.commit();
        } catch (Throwable t) {
          try {
            // A failure during rollback is swallowed, so the original exception is the one
            // rethrown.
            session.rollback();
          } catch (final Throwable t2) {
          }
          rethrowException(t);
          return null; // won't actually get here
        } finally {
          // The thread's session slot, when this call opened it, is cleared before cleanUp, so the
          // thread can begin again even if cleanUp throws.
          if (getSession() == session) {
            close();
          }
          session.cleanUp();
          Profiler.pop(profilerFrame);
          popped = true;
          if (mdcPut) {
            MDC.remove("user");
          }
        }
      } finally {
        PLDependencies.getCommonDependencies().setServiceToken(oldToken);
      }
    } finally {
      if (!popped) {
        Profiler.pop(profilerFrame);
      }
    }
  }

  /** Open the session for the thread. */
  private synchronized void begin(Session context) throws NestedTransactionException {
    if (isSessionOpen()) {
      throw new NestedTransactionException();
    }
    _sessionLocals.set(context);
  }

  /** Close the session for the thread. */
  private synchronized void close() {
    _sessionLocals.set(null);
  }

  /**
   * The forked thread runs execute with its own session slot, so this can be called while the
   * current thread holds a session.
   */
  public ChangedBeans executeInJoinedThread(Transaction block, ProfilerTag entryPointTag) throws TransactionException {
    ForkedTransactionThread t = new ForkedTransactionThread(block);
    t.start();

    // Interruption is ignored and the join retried until the thread ends.
    while (t.isAlive()) {
      try {
        t.join();
      } catch (InterruptedException ignore) {
      }
    }

    // A TransactionException from the forked thread is rethrown here. An Error ends that thread
    // with neither exception nor result set, so null is returned.
    if (t.getException() != null) {
      throw t.getException();
    }
    return t.getResult();
  }

  /**
   * Returns the started thread without waiting; its result and exception stay inside the thread
   * object.
   */
  public Thread executeInParallelThread(Transaction block) {
    ForkedTransactionThread t = new ForkedTransactionThread(block);
    t.start();
    return t;
  }

  @Override
  public Session getSession() {
    return (Session) _sessionLocals.get();
  }

  @Override
  public boolean isSessionOpen() {
    return _sessionLocals.get() != null;
  }

  private void rethrowException(Throwable t) throws TransactionException {
    // Errors and TransactionExceptions pass through as they are; anything else is wrapped in a
    // TransactionException.
    if (t instanceof Error) {
      throw (Error) t;
    } else if (t instanceof TransactionException) {
      throw (TransactionException) t;
    } else {
      throw new TransactionException(t);
    }
  }

  private class ForkedTransactionThread extends Thread {

    private Transaction _block;
    private TransactionException _exception;
    private ChangedBeans _result;

    public ForkedTransactionThread(Transaction block) {
      _block = block;
    }

    @Override
    public void run() {
      ProfilerFrame frame = Profiler.push(ProfilerTag.FORKED_TRANSACTION_THREAD);
      try {
        // Fields set here are read by executeInJoinedThread after join, which makes the writes
        // visible to that thread.
        _result = execute(_block);
      } catch (TransactionException e) {
        _exception = e;
      } finally {
        Profiler.pop(frame);
      }
    }

    public TransactionException getException() {
      return _exception;
    }

    public ChangedBeans getResult() {
      return _result;
    }
  }
}
