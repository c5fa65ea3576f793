/*
 * Step list for this upgrade that adds nothing to the inherited
 * EmeraldToEmeraldConfigUpgraderStepList.
 */
package com.elnovio.tools.upgrade2.emerald;

public class ABEmeraldToEmeraldConfigUpgraderStepList extends EmeraldToEmeraldConfigUpgraderStepList {}
