/*
 * Finds display key usages inside XML. Attribute values, text and CDATA from an XML lexer are each
 * rescanned by one reused code lexer, with import checks off. Attribute values and text are
 * unescaped into a fresh buffer first, because entity references would hide code characters. CDATA
 * is read straight from the lexer's buffer. Each fragment gets a LocationOffset, so that reported
 * lines, columns and offsets point into the XML file.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import gnu.trove.impl.Constants;
import gnu.trove.list.array.TCharArrayList;
import gnu.trove.map.hash.TObjectCharHashMap;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StringReader;

public class XMLScanner {
    private static final StringReader EMPTY_INPUT = new StringReader("");

    public static void check(XMLTokenLexer scanner, DisplayKeyScanner.Handler h) throws IOException {
        _GosuJavaScanner dkScanner = new _GosuJavaScanner(EMPTY_INPUT);
        XMLTokens token;
        while (!XMLTokens.EOF.equals(token = scanner.yylex())) {
            switch (token) {
                case ATTR:
                    // Skipping the first character and dropping two from the length removes the
                    // quotes around the value. A 9-character token "a&amp;b" passes 7 characters,
                    // which unescape to the 3 characters a&b.
                    BufferAndSize bufferAndSize = unescape(scanner.buffer(), scanner.startRead() + 1, scanner.yylength() - 2);
                    dkScanner.yyreset(new CharArrayReader(bufferAndSize.buffer, 0, bufferAndSize.length));
                    // The value starts one character after the token's opening quote.
                    dkScanner.setLocationOffset(new LocationOffset(scanner.line(), scanner.column() + 1, scanner.offset() + 1));
                    DisplayKeyScanner.check(dkScanner, false, true, h);
                    break;
                case TEXT:
                    bufferAndSize = unescape(scanner.buffer(), scanner.startRead(), scanner.yylength());
                    dkScanner.yyreset(new CharArrayReader(bufferAndSize.buffer, 0, bufferAndSize.length));
                    dkScanner.setLocationOffset(new LocationOffset(scanner.line(), scanner.column(), scanner.offset()));
                    DisplayKeyScanner.check(dkScanner, false, true, h);
                    break;
                case CDATA:
                    // CDATA content is not unescaped, since XML does not expand entities inside
                    // CDATA.
                    dkScanner.yyreset(new CharArrayReader(scanner.buffer(), scanner.startRead(), scanner.yylength()));
                    dkScanner.setLocationOffset(new LocationOffset(scanner.line(), scanner.column(), scanner.offset()));
                    DisplayKeyScanner.check(dkScanner, false, true, h);
                    break;
            }
        }
    }

    /**
     * Keys are char lists, compared by content, so an entity can be looked up without building a
     * String.
     */
    private final static TObjectCharHashMap<TCharArrayList> PREDEFINED_ENTITIES = new TObjectCharHashMap<TCharArrayList>();

    static {
        PREDEFINED_ENTITIES.put(charList("quot"), '"');
        PREDEFINED_ENTITIES.put(charList("amp"), '&');
        PREDEFINED_ENTITIES.put(charList("lt"), '<');
        PREDEFINED_ENTITIES.put(charList("gt"), '>');
        PREDEFINED_ENTITIES.put(charList("apos"), '\'');
    }

    private static TCharArrayList charList(String string) {
        return new TCharArrayList(string.toCharArray());
    }

    /**
     * Replaces each "&name;" with a single character, so the output is never longer than len. For
     * example, "a&lt;b" becomes "a<b". A trailing '&' without ';' drops everything after it.
     */
    public static BufferAndSize unescape(char[] b, int off, int len) throws IOException {
        // result wraps resultBuffer so that add writes into it. resetQuick sets the size to 0
        // while keeping capacity len, and the list never grows past the array.
        char[] resultBuffer = new char[len];
        TCharArrayList result = TCharArrayList.wrap(resultBuffer);
        result.resetQuick();
        TCharArrayList entity = new TCharArrayList();
        boolean entityReading = false;
        for (int i = 0; i < len; i++) {
            char c = b[off + i];
            if (c == '&') {
                entityReading = true;
                continue;
            }
            // Characters after '&' collect until ';'. That ';' is then replaced by the decoded
            // character, which falls through to be appended.
            if (entityReading) {
                if (c == ';') {
                    entityReading = false;
                    c = getSymbolFromEntity(entity);
                    entity.clear();
                } else {
                    entity.add(c);
                }
            }
            if (!entityReading) {
                result.add(c);
            }
        }
        // Only the first result.size() characters of the buffer are valid.
        return new BufferAndSize(resultBuffer, result.size());
    }

    /**
     * Pairs a buffer with the count of valid leading characters in it.
     */
    static class BufferAndSize {
        final char[] buffer;
        final int length;

        BufferAndSize(char[] buffer, int length) {
            this.buffer = buffer;
            this.length = length;
        }
    }

    private static char getSymbolFromEntity(TCharArrayList entity) {
        if (!entity.isEmpty()) {
            if (entity.get(0) == '#') {
                // Decimal or "x"-prefixed hex; the '#' is skipped, so "#65" and "#x41" give 'A'.
                if (entity.size() > 1 && entity.get(1) == 'x') {
                    return (char) Integer.parseInt(new String(entity.toArray(2, entity.size() - 2)), 16);
                }
                return (char) Integer.parseInt(new String(entity.toArray(1, entity.size() - 1)));
            } else {
                // A missing name returns Trove's no-entry char, so unknown names, like an empty
                // "&;", fall through to a space.
                char preDef = PREDEFINED_ENTITIES.get(entity);
                if (preDef != Constants.DEFAULT_CHAR_NO_ENTRY_VALUE) {
                    return preDef;
                }
            }
        }
        return ' ';
    }

}
