/*
 * Commits an entity bundle in two guarded phases. First, with the permission flag set, it runs the
 * internal-field callbacks and assigns ids to the beans waiting to be inserted. Then, inside a
 * write-beans profiler frame, it passes the persistent inserts, updates and removals to the
 * inherited _writer and commits all bundle versions. If either phase throws a runtime exception,
 * the bundle is rolled back to the version pushed at the start and the exception is rethrown.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.security.PermCheck;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

public class UnsafeTestBundleWriter extends TestBundleWriter {

  public ChangedBeans unsafeCommitBundle(EntityBundleImpl bundle) {
    // The version is pushed before any change, so both catch blocks can roll the bundle back to
    // this point.
    EntityBundleVersion bundleVersion = bundle.pushVersion();
    PermCheck.set();
    try {
      executeInternalFieldsCallbacks(bundle);
      setIds(bundle, bundle.getBeansToBeInsertedInOrder());
    } catch (RuntimeException e) {
      bundle.rollbackVersion(bundleVersion);
      throw e;
    } finally {
      // PermCheck.clear runs in finally, so the flag set above is cleared whether id assignment
      // succeeds or throws.
      PermCheck.clear();
    }

    ProfilerFrame writeBeans = Profiler.push(ProfilerTag.WRITE_BEANS);
    try {
      ChangedBeans beanChanges = new ChangedBeans(filterNonPersistentBeans(bundle.getBeansToBeInsertedInOrder()),
        bundle.getBeansToBeUpdated(), bundle.getBeansToBeRemoved());
      _writer.writeChangedBeans(beanChanges);
      bundle.commitAllVersions();

      //report some basic statistics
      writeBeans.setPropertyValue("NumInserted", String.valueOf(beanChanges.getInsertedBeans().size()));
      writeBeans.setPropertyValue("NumUpdated", String.valueOf(beanChanges.getUpdatedBeans().size()));
      writeBeans.setPropertyValue("NumRemoved", String.valueOf(beanChanges.getRemovedBeans().size()));
      return beanChanges;
    } catch (RuntimeException e) {
      bundle.rollbackVersion(bundleVersion);
      throw e;
    } finally {
      // Popping in finally keeps the profiler stack balanced even when writing or committing
      // throws.
      Profiler.pop(writeBeans);
    }
  }

}
