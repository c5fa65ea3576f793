// Stands in for the platform's runner of validation rule sets. A rule set is a Gosu class of the
// modules' config/rules folders (see RuleRepository); Gosu is not run here, so a rule set that
// exists cannot be run and says so, and a name no rule set has runs no rules.
package com.elnovio.pl.system.validation;

import entity.Validatable;

import gw.lang.reflect.TypeSystem;

public final class ValidationPlugins {
  private ValidationPlugins() {
  }

  /** Runs the rules of the rule set of that full name on the bean. */
  public static void executeValidationRuleSet(Validatable bean, String ruleSetName) {
    if (TypeSystem.getByFullNameIfValid(ruleSetName) != null) {
      throw new UnsupportedOperationException("The rule set " + ruleSetName + " cannot validate "
          + bean.getIntrinsicType().getRelativeName() + ": Gosu rules are not run here");
    }
  }
}
