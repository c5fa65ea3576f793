/*
 * Token kinds shared by the code, generated-key and properties lexers.
 */
package com.elnovio.tools.l10n.verifier.scanners;

public enum Tokens {
    EOF,
    ANY,
    DISPLAY_KEY,
    NO_VALUE,
    ARG,
    REF,
    STRING,
    COMMENT,
    VALUE_BEGIN,
    VALUE_END
}
