package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a THREEWAY issue by taking the Elnovio NEW value and setting into the Aligned OLD branch.
 */
public class ResolveBothAddedSetElnovio extends DisplayKeyUpgradeResolverBase {

	/**
	 * Unlike ResolveBothEditedSetElnovio, there is no currentDisplayKeyHasIssue check. Every NEW
	 * value overwrites aligned OLD, and oldValue here holds the module value.
	 */
	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {

			String newValue = (String) _newProperties.get(key);
			String oldValue = (String) _moduleProperties.get(key);
			_alignedOldProperties.put(key, newValue);

			_stepList.add(MergeChangeStep.overwriteByElnovio(key.toString(), oldValue, newValue));
		}

		return _stepList;
	}
}
