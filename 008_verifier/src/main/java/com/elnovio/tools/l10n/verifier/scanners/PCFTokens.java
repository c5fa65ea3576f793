/*
 * Token kinds: code regions, attribute values, and end of input.
 */
package com.elnovio.tools.l10n.verifier.scanners;

public enum PCFTokens {
    CODE,
    ATTR,
    EOF;
}
