/*
 * Copies the customer module value of every key in the merge set into the aligned NEW properties
 * and logs each as a customer overwrite of the NEW value.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the customer's module value BACK in the aligned new file.
 */
public class MergeCustomerEditsBackIntoNewAligned extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {

			String moduleValue = (String) _moduleProperties.get(key);
			String newValue = (String) _newProperties.get(key);
			// No currentDisplayKeyHasIssue test runs here, so keys are copied even when
			// placeholders differ; a key missing from the module properties yields null, which
			// Properties rejects with a NullPointerException.
			_alignedNewProperties.put(key, _moduleProperties.get(key));

			_stepList.add(MergeChangeStep.overwriteByCustomer(key.toString(), newValue, moduleValue));
		}

		return _stepList;
	}
}
