/*
 * Deletes each key in the merge set from the aligned OLD properties and logs an Elnovio delete
 * carrying the module value.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * THREEWAY resolution that removes the keys from the aligned OLD branch.
 */
public class RemoveKeysFromOldAligned extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {
			// Removing a key absent from aligned OLD changes nothing, but the step is still
			// logged.
			_alignedOldProperties.remove(key);

			_stepList.add(MergeChangeStep.deleteByElnovio(key.toString(), (String) _moduleProperties.get(key)));
		}

		return _stepList;
	}
}
