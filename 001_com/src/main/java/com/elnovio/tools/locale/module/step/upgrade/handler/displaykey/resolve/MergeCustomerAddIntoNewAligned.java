package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the value from the customer module and adds it into the aligned new properties.
 */
public class MergeCustomerAddIntoNewAligned extends DisplayKeyUpgradeResolverBase {

	/**
	 * Copies every key's module value into aligned NEW with no issue check. Properties rejects
	 * null values, so each key must exist in the module file.
	 */
	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {
			_alignedNewProperties.put(key, _moduleProperties.get(key));

			_stepList.add(MergeChangeStep.addByCustomer(key.toString(), (String) _moduleProperties.get(key)));
		}

		return _stepList;
	}
}
