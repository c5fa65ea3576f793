/*
 * Result holder whose steps are MergeChangeStep entries, with errors and warnings from ResultBase.
 */
package com.elnovio.tools.locale.module.change;

public class PropertyMergeResult  extends ResultBase<MergeChangeStep> {
}
