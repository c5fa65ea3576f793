/*
 * Writes the NEW value into aligned OLD for each merge key whose module and NEW values pass
 * currentDisplayKeyHasIssue, logging an Elnovio overwrite from module to NEW; problematic keys are
 * skipped.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a THREEWAY issue by taking the NEW value and setting into the Aligned OLD branch.
 */
public class ResolveBothEditedSetElnovio extends DisplayKeyUpgradeResolverBase {

	@Override
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		for (Object key : _setToMerge) {

			String moduleValue = (String) _moduleProperties.get(key);
			String newValue = (String) _newProperties.get(key);

			// Example: module "See {help.link}" and new "Open {help.link}" each hold one template,
			// so they pass only if help.link, wrapped in CaseInsensitiveStringDelegate, is a key
			// of aligned OLD or aligned NEW.
			boolean problematic = currentDisplayKeyHasIssue(moduleValue, newValue);

			if (!problematic) {
				_alignedOldProperties.put(key, newValue);
				_stepList.add(MergeChangeStep.overwriteByElnovio(key.toString(), moduleValue, newValue));
			}
		}

		return _stepList;
	}
}
