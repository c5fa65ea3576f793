/*
 * Finds display key usages in template files. An outer lexer splits the input, and the characters
 * of each CODE token are rescanned by one reused code lexer in uses-checking mode. Positions are
 * shifted to where that token sits in the file.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class GSTScanner {
    /**
     * Gives the code lexer a reader to be built with; yyreset replaces it for each token.
     */
    private static final StringReader EMPTY_INPUT = new StringReader("");

    public static void check(InputStream in, DisplayKeyScanner.Handler h) throws IOException {
        _GSTScanner scanner = new _GSTScanner(in);
        _GosuJavaScanner dkScanner = new _GosuJavaScanner(EMPTY_INPUT);
        GSTTokens token;
        while (!GSTTokens.EOF.equals(token = scanner.yylex())) {
            switch (token) {
                case CODE:
                    // The reader views the outer lexer's buffer directly, from startRead for
                    // yylength characters, without copying it.
                    dkScanner.yyreset(new CharArrayReader(scanner.buffer(), scanner.startRead(), scanner.yylength()));
                    dkScanner.switchToUses();
                    dkScanner.setLocationOffset(new LocationOffset(scanner.line(), scanner.column(), scanner.offset()));
                    DisplayKeyScanner.check(dkScanner, true, true, h);
                    break;
            }
        }
    }
}
