package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lexer of display-key properties files, read as UTF-8. A line whose first non-blank character is
 * # or ! is a COMMENT. Otherwise its first word is a DISPLAY_KEY, ending at a blank, '=' or ':'
 * that no backslash escapes. In the value that follows, up to a line end that no backslash
 * continues, "{0}" (digits, blanks around them allowed) is an ARG and "{Other.Key}" a REF; the
 * rest of the value is skipped.
 */
public class _PropertiesScanner extends Lexer {
    private boolean inValue;

    public _PropertiesScanner(InputStream stream) throws IOException {
        super(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public Tokens yylex() {
        while (true) {
            begin();
            if (atEnd()) return Tokens.EOF;
            int c = peek();
            if (!inValue) {
                if (c == ' ' || c == '\t' || c == '\f' || c == '\r' || c == '\n') {
                    skip(1);
                } else if (c == '#' || c == '!') {
                    skipLine();
                    return Tokens.COMMENT;
                } else {
                    while (!atEnd() && " \t\f\r\n=:".indexOf(peek()) < 0) {
                        skip(peek() == '\\' ? 2 : 1);
                    }
                    inValue = true;
                    return Tokens.DISPLAY_KEY;
                }
            } else if (c == '\r' || c == '\n') {
                skip(1);
                inValue = false;
            } else if (c == '\\') {
                // An escaped character, or a line end that continues the value (\r\n counts once).
                skip(peek(1) == '\r' && peek(2) == '\n' ? 3 : 2);
            } else {
                Tokens brace = c == '{' ? braceToken() : null;
                if (brace != null) return brace;
                skip(1);
            }
        }
    }

    /**
     * Reads "{...}" on one line as an ARG or a REF, or reads nothing and returns null.
     */
    private Tokens braceToken() {
        int end = pos + 1;
        while (end < length && "{}\r\n".indexOf(buffer[end]) < 0) end++;
        if (end == length || buffer[end] != '}') return null;
        String inner = new String(buffer, pos + 1, end - pos - 1).trim();
        Tokens token = inner.matches("[0-9]+") ? Tokens.ARG
                : inner.matches("[A-Za-z_][A-Za-z0-9_.]*") ? Tokens.REF : null;
        if (token != null) skip(end + 1 - pos);
        return token;
    }
}
