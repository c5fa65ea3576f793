package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the customer's module value back in the aligned new file, for keys where doing so is safe.
 */
public class MergeCustomerEditsIntoNewAligned extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {

			String moduleValue = (String) _moduleProperties.get(key);
			String newValue = (String) _newProperties.get(key);

			boolean problematic = currentDisplayKeyHasIssue(moduleValue, newValue);

			// Keys flagged by currentDisplayKeyHasIssue are skipped entirely. Aligned NEW keeps
			// its value and no step is logged, so the list can be shorter than the key set.
			if (!problematic) {
				_alignedNewProperties.put(key, _moduleProperties.get(key));

				_stepList.add(MergeChangeStep.overwriteByCustomer(key.toString(), newValue, moduleValue));
			}
		}

		return _stepList;
	}
}
