package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Resets keys deleted from the Aligned OLD file back to the NEW file value.
 */
public class MergeCustomerDeletedSetBackIntoOldAligned extends DisplayKeyUpgradeResolverBase {

	/**
	 * Every key gets its NEW value back in aligned OLD and is logged as a Elnovio add. Each key
	 * needs a NEW value, because Properties rejects null.
	 */
	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {
			_alignedOldProperties.put(key, _newProperties.get(key));

			_stepList.add(MergeChangeStep.addByElnovio(key.toString(), (String) _newProperties.get(key)));
		}

		return _stepList;
	}
}
