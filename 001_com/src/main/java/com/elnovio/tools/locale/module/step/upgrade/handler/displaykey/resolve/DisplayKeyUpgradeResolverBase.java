package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

import com.elnovio.tools.locale.module.change.MergeChangeStep;
import com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.CaseInsensitiveStringDelegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Convenience super class for resolving the various branches of a THREEWAY merge into their new Aligned versions.
 */
public class DisplayKeyUpgradeResolverBase {
	/**
	 * Matches braces around two or more word characters or dots, such as "{bgt.template}". A
	 * one-character name like "{a}" is not a template.
	 */
	private Pattern TEMPLATE_PATTERN = Pattern.compile("\\{[\\w\\.]{2,}\\}", Pattern.DOTALL);
	/**
	 * Matches braces around digits only, such as "{0}" or "{12}".
	 */
	private Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{[\\d]+\\}", Pattern.DOTALL);

	protected Properties _alignedOldProperties;
	protected Properties _alignedNewProperties;
	protected Properties _baseProperties;
	protected Properties _moduleProperties;
	protected Properties _newProperties;
	protected Set<Object> _setToMerge;

	/**
	 * Subclasses should overwrite this method to do anything additional that needs be done. The default implementation
	 * only records a no-action step for every key to merge.
	 *
	 * @return output to be written in the logged list of string changes.
	 */
	public List<MergeChangeStep> execute() {
		List<MergeChangeStep> _stepList = new ArrayList<MergeChangeStep>();

		// Keys absent from either file give null in the step. A value that is not a String makes
		// the cast throw.
		for (Object key : _setToMerge) {
			_stepList.add(MergeChangeStep.noAction(key.toString(), (String) _newProperties.get(key),
					(String) _moduleProperties.get(key)));
		}

		return _stepList;
	}

	/**
	 * Helper method which extracts all <code>{1}</code> style string token placeholders from a string.
	 * @param text text to look at
	 * @return set of string placeholder tokens
	 */
	protected Set<String> getPlaceholdersFromString(String text) {
		// A set, so repeated tokens collapse. For example, "{0} of {0}" yields the single entry
		// "0".
		Set<String> placeholders = new HashSet<String>();

		Matcher match = PLACEHOLDER_PATTERN.matcher(text);
		while (match.find()) {
			// The patterns have no capturing groups, so groupCount() is 0 and only group(0), the
			// whole match, is added.
			for (int j = 0; j <= match.groupCount(); j++) {
				String placeholder = match.group(j);
				// For example, "{0}" is stored as "0".
				placeholders.add(stripBrace(placeholder));
			}
		}

		return placeholders;
	}

	/**
	 * Helper method which extracts all <code>{translationid}</code> style string token placeholders from a string.
	 * @param text text to look at
	 * @return set of string placeholder tokens
	 */
	protected Set<String> getTemplatesFromString(String text) {
		Set<String> templates = new HashSet<String>();

		Matcher match = TEMPLATE_PATTERN.matcher(text);
		while (match.find()) {
			for (int j = 0; j <= match.groupCount(); j++) {
				String template = match.group(j);
				templates.add(stripBrace(template));
			}
		}

		return templates;
	}

	/**
	 * Helper method which calculates the number <code>{1}</code> style string token placeholders found in a string.
	 * @param text text to look at
	 * @return number of string placeholder tokens
	 */
	protected int getNumberOfPlaceholders(String text) {
		Matcher match = PLACEHOLDER_PATTERN.matcher(text);

		// Counts every occurrence, unlike the set-based helpers. "{0} of {0}" gives 2 here, but
		// getPlaceholdersFromString returns one entry.
		int numPlaceholders = 0;
		while (match.find()) {
			numPlaceholders += 1;
		}

		return numPlaceholders;
	}

	/**
	 * Helper method which calculates the number of <code>{translationid}</code> style string token placeholders found in a string.
	 * @param text text to look at
	 * @return number of string placeholder tokens
	 */
	protected int getNumberOfTemplates(String text) {
		Matcher match = TEMPLATE_PATTERN.matcher(text);

		int numTemplates = 0;
		while (match.find()) {
			numTemplates += 1;
		}

		return numTemplates;
	}

	/**
	 * Does the string value have a <code>{translationid}</code> style template in it?
	 * @param text text value to analyze
	 * @return <code>true</code> if the text value has a template, <code>false</code> if not
	 */
	protected boolean hasTemplates(String text) {
		return (getTemplatesFromString(text).size() > 0);
	}

	/**
	 * Does the string have a <code>{1}</code> style token placeholder in it?
	 * @param text text to look at
	 * @return <code>true</code> if the text value has a placeholder, <code>false</code> if not
	 */
	protected boolean hasPlaceholder(String text) {
		return (getPlaceholdersFromString(text).size() > 0);
	}

	/**
	 * Is a string a 'standard' display key value (i.e. no advanced placeholder syntax)?
	 * @param text string to check
	 * @return <code>true</code> if a standard display key value, <code>false</code> if advanced placeholders used
	 */
	protected boolean isStandardString(String text) {
		return !(hasTemplates(text) || hasPlaceholder(text));
	}

	/**
	 * Helper method that strips braces ({...}) from template string.
	 *
	 * @param original - Original string with a surrounding set of braces, e.g. {bgt.template}
	 * @return The input string without braces, e.g. bgt.template
	 */
	private String stripBrace(String original) {
		// Removes every brace in the string, not only the outer pair.
		return original.replace("{", "").replace("}", "");
	}

	/**
	 * Execute and the helpers read these fields directly without null checks, so every field a
	 * resolver uses must be set before it runs.
	 */
	public void setAlignedOldProperties(Properties alignedOldProperties) {
		_alignedOldProperties = alignedOldProperties;
	}

	public void setAlignedNewProperties(Properties alignedNewProperties) {
		_alignedNewProperties = alignedNewProperties;
	}

	public void setBaseProperties(Properties baseProperties) {
		_baseProperties = baseProperties;
	}

	public void setModuleProperties(Properties moduleProperties) {
		_moduleProperties = moduleProperties;
	}

	public void setNewProperties(Properties newProperties) {
		_newProperties = newProperties;
	}

	public void setSetToMerge(Set<Object> setToMerge) {
		_setToMerge = setToMerge;
	}

	/**
	 * Helper method which investigates a THREEWAY merge situation and see if the current display key has any potential issues or not.
	 * A value from either branch is only considered safe when:
	 * <pre>
	 * 1) Both branches' values have standard display key values (no placeholders or template tokens)
	 * 2) Both branches' values contain the same number of placeholders and/or template tokens, and every template
	 *    references a key in one of the aligned files.
	 * </pre>
	 *
	 * @param oldValue value in the OLD branch
	 * @param newValue value in the NEW branch
	 * @return <code>true</code> if the selected upgrade path is problematic, <code>false</code> if the upgrade path is safe to use any value from either branch.
	 */
	protected boolean currentDisplayKeyHasIssue(String oldValue, String newValue) {
		// A null value on either side always counts as an issue.
		if (oldValue != null && newValue != null) {
			boolean oldStringIsSpecial = !isStandardString(oldValue);
			boolean newStringIsSpecial = !isStandardString(newValue);

			// Two standard strings skip every check and return false.
			if (oldStringIsSpecial || newStringIsSpecial) {

				// One string is special - the other isn't. Dangerous to pick a value.
				if (!(oldStringIsSpecial && newStringIsSpecial)) {
					return true;
				}

				// Both branches have special text, so analyze in more detail
				Set<String> oldStringPlaceholderSet = getPlaceholdersFromString(oldValue);
				Set<String> newStringPlaceholderSet = getPlaceholdersFromString(newValue);

				Set<String> oldStringTemplateSet = getTemplatesFromString(oldValue);
				Set<String> newStringTemplateSet = getTemplatesFromString(newValue);

				// The two values have different number of placeholders, dangerous to pick one
				if (oldStringPlaceholderSet.size() != newStringPlaceholderSet.size()) {
					return true;
				}
				// The two values have different number of templates, dangerous to pick one
				if (oldStringTemplateSet.size() != newStringTemplateSet.size()) {
					return true;
				}

				// each template used needs to reference a display key in at least one of the aligned files.
				for(String oldTemplate : oldStringTemplateSet) {
					// The lookup key is the name wrapped in CaseInsensitiveStringDelegate, not the
					// plain String.
					if (!(_alignedOldProperties.containsKey(new CaseInsensitiveStringDelegate(oldTemplate)))
						&& !(_alignedNewProperties.containsKey(new CaseInsensitiveStringDelegate(oldTemplate)))) {
						return true;
					}
				}
				for(String newTemplate : newStringTemplateSet) {
					if (!(_alignedOldProperties.containsKey(new CaseInsensitiveStringDelegate(newTemplate)))
						&& !(_alignedNewProperties.containsKey(new CaseInsensitiveStringDelegate(newTemplate)))) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}
}
