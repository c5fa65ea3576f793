/*
 * Three constants, CUSTOMER, ELNOVIO and MANUAL, with no fields or methods.
 */
package com.elnovio.tools.locale.module.step.upgrade.handler.displaykey.resolve;

public enum ResolveAction {
	CUSTOMER,
	ELNOVIO,
	MANUAL;
}
