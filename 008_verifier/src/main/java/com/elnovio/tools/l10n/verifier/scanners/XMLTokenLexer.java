/*
 * The XML lexer operations XMLScanner needs: the next token, the raw buffer, and the current
 * token's span and position.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;

public interface XMLTokenLexer {
    XMLTokens yylex() throws IOException;

    char[] buffer();

    int startRead();

    int yylength();

    int offset();

    int column();

    int line();
}
