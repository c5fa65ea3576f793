/*
 * Builds the default upgrader, a composite that runs case-sensitivity fixes first and coercion
 * rewriting second.
 */
package com.elnovio.tools.upgrade.gosu;

public class GosuFragmentUpgraderFactory {

  public static GosuFragmentUpgrader createGosuFragmentUpgraders() {
    return new GosuFragmentUpgraderComposite(new GosuFragmentUpgraderCaseSensitivity(),
        new GosuFragmentUpgraderCoercion());
  }
}
