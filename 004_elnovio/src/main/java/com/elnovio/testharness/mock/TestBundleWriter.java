/*
 * Test bundle writer: the parent BundleWriter is built with KeyGeneratorMock for ids and
 * DBInternalFieldsCallback(false), and the pre-id commit hook adds bean validation. The nested
 * TestChangedBeansWriter records the last ChangedBeans it receives and replays its inserts,
 * updates and removals onto the mock entity source.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidator;
import com.elnovio.pl.system.bundle.validation.BundleBeanValidatorImpl;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinderImpl;
import com.elnovio.pl.system.database.DBInternalFieldsCallback;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;

import java.util.Iterator;
import java.util.List;

/**
 * A bundle writer for tests. It uses a mock key generator, validates the beans before writing and,
 * by default, mirrors the written changes into the in-memory EntitySourceMock when one is in use.
 */
public class TestBundleWriter extends BundleWriter {

  /**
   * Validator and root-bean finder used by validateBeans; the finder is built from the validation
   * trigger graph held by DatabaseDependencies.
   */
  private BundleBeanValidator _bundleBeanValidator;
  private RootValidatableBeansFinder _validatableBeansFinder;

  public TestBundleWriter(ChangedBeansWriter changedBeansWriter) {
    super(changedBeansWriter, new KeyGeneratorMock(), new DBInternalFieldsCallback(false));
    _bundleBeanValidator = new BundleBeanValidatorImpl();
    _validatableBeansFinder = new RootValidatableBeansFinderImpl(DatabaseDependencies.getValidationTriggerGraph());
  }

  public TestBundleWriter() {
    this(new TestChangedBeansWriter());
  }

  /**
   * Validate all beans in the bundle
   */
  private void validateBeans(EntityBundleImpl bundle) {
    // Validation runs only when the finder exists and the bundle's commit options ask for it. Only
    // the root beans found from the trigger graph are passed to the validator, with the same
    // validation option.
    if (_validatableBeansFinder != null && bundle.getCommitOptions().getValidationOption().shouldValidate()) {
      List beansToValidate = _validatableBeansFinder.findRootBeansToValidate(bundle);
      _bundleBeanValidator.validateBeans(beansToValidate, bundle.getCommitOptions().getValidationOption());
    }
  }

  @Override
  protected void prepareBundleForWritePreIDGeneration(EntityBundleImpl bundle) {
    // Validation follows the parent's preparation, so beans are checked before new ids are
    // generated.
    super.prepareBundleForWritePreIDGeneration(bundle);
    validateBeans(bundle);
  }

  @Override
  protected void prepareBundleForWritePostIDGeneration(EntityBundleImpl bundle, Rekey[] newIds) {
    // Adds nothing to the parent's post-id step.
    super.prepareBundleForWritePostIDGeneration(bundle, newIds);
  }

  private static class TestChangedBeansWriter implements ChangedBeansWriter {

    /**
     * Holds only the most recent changes; each write replaces it.
     */
    private ChangedBeans _changedBeans;

    public TestChangedBeansWriter() {}

    public ChangedBeans getChangedBeans() {
      return _changedBeans;
    }

    public void writeChangedBeans(ChangedBeans changes) {
      _changedBeans = changes;

      // Mirror the changes into the EntitySourceMock used during tests.
      EntitySource entitySource = PLDependencies.getCommonDependencies().getEntitySource();
      // When another entity source is in use, the changes are only recorded.
      if (entitySource != null && entitySource instanceof EntitySourceMock) {
        EntitySourceMock esMock = (EntitySourceMock) entitySource;
        // Inserts, then updates, then removals are applied to the mock, in that order.
        for (Iterator iterator = changes.getInsertedBeans().iterator(); iterator.hasNext(); ) {
          KeyableBean keyableBean = (KeyableBean) iterator.next();
          esMock.addBean(keyableBean);
        }
        for (Iterator iterator = changes.getUpdatedBeans().iterator(); iterator.hasNext(); ) {
          KeyableBean keyableBean = (KeyableBean) iterator.next();
          esMock.updateBean(keyableBean);
        }
        for (Iterator iterator = changes.getRemovedBeans().iterator(); iterator.hasNext(); ) {
          KeyableBean keyableBean = (KeyableBean) iterator.next();
          esMock.removeBean(keyableBean);
        }
      }
    }
  }
}
