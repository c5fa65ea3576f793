package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Lexer of XML files (PCF, workflow and the like), read as UTF-8. Inside a start tag, each quoted
 * attribute value is an ATTR token, quotes included. Text between tags is a TEXT token, and the
 * content of "<![CDATA[ ... ]]>" a CDATA token without its delimiters. Comments, processing
 * instructions, declarations such as DOCTYPE, end tags and names are skipped.
 */
public class _XMLScanner extends Lexer implements XMLTokenLexer {
    private boolean inTag;
    /**
     * Length of the "]]>" that follows the last CDATA token, skipped on the next call.
     */
    private int close;

    public _XMLScanner(InputStream stream) throws IOException {
        super(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @Override
    public XMLTokens yylex() {
        skip(close);
        close = 0;
        while (true) {
            begin();
            if (atEnd()) return XMLTokens.EOF;
            int c = peek();
            if (inTag) {
                skip(1);
                if (c == '"' || c == '\'') {
                    skipPast(String.valueOf((char) c));
                    return XMLTokens.ATTR;
                }
                inTag = c != '>';
            } else if (lookingAt("<!--")) {
                skipPast("-->");
            } else if (lookingAt("<![CDATA[")) {
                skip(9);
                begin();
                skipTo("]]>");
                close = 3;
                return XMLTokens.CDATA;
            } else if (lookingAt("<?")) {
                skipPast("?>");
            } else if (c == '<') {
                skip(1);
                inTag = Character.isLetter(peek()) || peek() == '_' || peek() == ':';
                if (!inTag) skipPast(">");
            } else {
                while (!atEnd() && peek() != '<') skip(1);
                return XMLTokens.TEXT;
            }
        }
    }
}
