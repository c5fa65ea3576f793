/*
 * Kinds of XML content the lexer returns: text, attribute values, CDATA sections and end of input.
 */
package com.elnovio.tools.l10n.verifier.scanners;

public enum XMLTokens {
    TEXT,
    ATTR,
    EOF,
    CDATA
}
