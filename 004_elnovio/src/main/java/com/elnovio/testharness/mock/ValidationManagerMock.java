/*
 * Replaces the validation manager with a map of canned results keyed by bean id. Tests call init
 * to register it, then use setValidationResult to preset what validateBean returns for an id.
 */
package com.elnovio.testharness.mock;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.validation.ValidationManager;

import gw.api.validation.ValidationResult;
import gw.lang.reflect.IType;

import java.util.HashMap;
import java.util.Map;

public class ValidationManagerMock implements ValidationManager {

  private Map<Key,ValidationResult> _validationResults = new HashMap<Key,ValidationResult>();

  public static ValidationManagerMock init() {
    ValidationManagerMock instance = new ValidationManagerMock();
    PLDependencies.setValidationManager(instance);
    return instance;
  }

  public ValidationResult validateBean(Validatable bean) {
    // The bean is cast to KeyableBean, so a Validatable that is not one fails with
    // ClassCastException. An id with no preset gets a fresh ValidationResult.
    if( _validationResults.containsKey(((KeyableBean)bean).getId()) ) {
      return _validationResults.get(((KeyableBean)bean).getId());
    } else {
      return new ValidationResult();
    }
  }

  /**
   * The rule set name and type are ignored, so every overload answers from the same map.
   */
  public ValidationResult validateBean(Validatable bean, String ruleSetRelativeName) {
    return validateBean(bean);
  }

  public ValidationResult validateBean(Validatable bean, IType ruleSetType) {
    return validateBean(bean);
  }

  public void setValidationResult(Key id, ValidationResult vr) {
    _validationResults.put( id, vr );
  }

  /**
   * Drops every preset, so later calls return fresh results again.
   */
  public void clearFlags() {
    _validationResults.clear();
  }
}
