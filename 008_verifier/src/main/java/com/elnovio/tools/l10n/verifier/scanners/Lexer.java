package com.elnovio.tools.l10n.verifier.scanners;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;

/**
 * Base of the hand-written lexers: the whole text that one reads, with the bounds of the current
 * token and the zero-based line and column where it starts. A line ends at \n, \r or \r\n.
 */
class Lexer {
    char[] buffer;
    int length;
    /**
     * Offsets into buffer: start is where the current token begins, pos where reading goes on.
     */
    int start;
    int pos;
    int line;
    int column;
    private int posLine;
    private int posColumn;

    Lexer(Reader reader) throws IOException {
        reset(reader);
    }

    void reset(Reader reader) throws IOException {
        CharArrayWriter text = new CharArrayWriter();
        reader.transferTo(text);
        buffer = text.toCharArray();
        length = buffer.length;
        start = pos = line = column = posLine = posColumn = 0;
    }

    /**
     * Starts the next token at the read position.
     */
    void begin() {
        start = pos;
        line = posLine;
        column = posColumn;
    }

    boolean atEnd() {
        return pos >= length;
    }

    /**
     * The character n places past the read position, or -1 past the end.
     */
    int peek(int n) {
        return pos + n < length ? buffer[pos + n] : -1;
    }

    int peek() {
        return peek(0);
    }

    boolean lookingAt(String s) {
        if (pos + s.length() > length) return false;
        for (int i = 0; i < s.length(); i++) {
            if (buffer[pos + i] != s.charAt(i)) return false;
        }
        return true;
    }

    void skip(int n) {
        for (; n > 0 && pos < length; n--) {
            char c = buffer[pos++];
            if (c == '\n' || c == '\r' && peek() != '\n') {
                posLine++;
                posColumn = 0;
            } else {
                posColumn++;
            }
        }
    }

    /**
     * Reads up to the first s, or to the end.
     */
    void skipTo(String s) {
        while (!atEnd() && !lookingAt(s)) skip(1);
    }

    void skipPast(String s) {
        skipTo(s);
        skip(s.length());
    }

    void skipLine() {
        while (!atEnd() && peek() != '\n' && peek() != '\r') skip(1);
    }

    public char[] buffer() {
        return buffer;
    }

    public int startRead() {
        return start;
    }

    public int yylength() {
        return pos - start;
    }

    public String yytext() {
        return new String(buffer, start, pos - start);
    }

    public int line() {
        return line;
    }

    public int column() {
        return column;
    }

    public int offset() {
        return start;
    }
}
