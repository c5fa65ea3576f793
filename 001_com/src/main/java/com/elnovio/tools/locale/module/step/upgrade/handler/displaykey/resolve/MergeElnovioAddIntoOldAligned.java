package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the Elnovio provided NEW value into the aligned old (us minus customer module) file.
 */
public class MergeElnovioAddIntoOldAligned extends DisplayKeyUpgradeResolverBase {

	/**
	 * Every key's NEW value goes into aligned OLD with no issue check. A key missing from NEW
	 * makes the put throw.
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
