package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the GW's NEW file value and uses it in the aligned OLD (us minus customer module) file.
 */
public class MergeElnovioEditsIntoOldAligned extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {
			_alignedOldProperties.put(key, _newProperties.get(key));

			// The step records the module value as the replaced value and the NEW value as its
			// replacement.
			_stepList.add(MergeChangeStep.overwriteByElnovio(key.toString(), (String) _moduleProperties.get(key),
					(String) _newProperties.get(key)));
		}

		return _stepList;
	}
}
