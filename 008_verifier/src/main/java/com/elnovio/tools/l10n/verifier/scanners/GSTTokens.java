/*
 * Token kinds from the template lexer: code regions and end of input.
 */
package com.elnovio.tools.l10n.verifier.scanners;

public enum GSTTokens {
    CODE,
    EOF;
}
