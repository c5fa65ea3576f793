/*
 * Declares an enum with no constants, so it has no values.
 */
package com.elnovio.tools.locale.module.change;

public enum ResultType {
}
