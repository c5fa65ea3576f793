package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lexer of Gosu templates, read as UTF-8. The code of "<% ... %>", "<%= ... %>" and "${ ... }" is a
 * CODE token, without its delimiters; in "${ ... }" braces nest. "<%-- ... --%>" comments,
 * "<%@ ... %>" directives and the text around are skipped.
 */
public class _GSTScanner extends Lexer {
    /**
     * Length of the closing delimiter that follows the last CODE token, skipped on the next call.
     */
    private int close;

    public _GSTScanner(InputStream stream) throws IOException {
        super(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public GSTTokens yylex() {
        skip(close);
        close = 0;
        while (!atEnd()) {
            if (lookingAt("<%--")) {
                skipPast("--%>");
            } else if (lookingAt("<%@")) {
                skipPast("%>");
            } else if (lookingAt("<%")) {
                skip(lookingAt("<%=") ? 3 : 2);
                begin();
                skipTo("%>");
                close = 2;
                return GSTTokens.CODE;
            } else if (lookingAt("${")) {
                skip(2);
                begin();
                for (int depth = 0; !atEnd() && (peek() != '}' || depth > 0); skip(1)) {
                    depth += peek() == '{' ? 1 : peek() == '}' ? -1 : 0;
                }
                close = 1;
                return GSTTokens.CODE;
            } else {
                skip(1);
            }
        }
        begin();
        return GSTTokens.EOF;
    }
}
