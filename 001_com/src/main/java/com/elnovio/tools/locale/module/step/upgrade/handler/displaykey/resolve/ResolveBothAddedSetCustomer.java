/*
 * Writes the module value into aligned NEW for each merge key that currentDisplayKeyHasIssue
 * accepts, logging a customer overwrite of the NEW value; rejected keys are skipped and leave no
 * step.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a THREEWAY issue by taking the Module value and setting into the Aligned NEW branch.
 */
public class ResolveBothAddedSetCustomer extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {

			String moduleValue = (String) _moduleProperties.get(key);
			String newValue = (String) _newProperties.get(key);

			// Example: module "Hello {0}" against new "Hi {0} {1}" gives one placeholder versus
			// two, so the key is problematic; a null on either side also counts as problematic.
			boolean problematic = currentDisplayKeyHasIssue(moduleValue, newValue);

			if (!problematic) {
				_alignedNewProperties.put(key, moduleValue);
				_stepList.add(MergeChangeStep.overwriteByCustomer(key.toString(), newValue, moduleValue));
			}
		}

		return _stepList;
	}
}
