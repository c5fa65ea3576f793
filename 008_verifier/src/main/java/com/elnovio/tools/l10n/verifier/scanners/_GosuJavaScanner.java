package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer of Gosu and Java code, driving the DisplayKeyScanner hooks. Comments are COMMENT tokens and
 * skipped. "DisplayKey.get(" or "gw.api.locale.DisplayKey.get(" (blanks before the parenthesis
 * allowed) is a DISPLAY_KEY token that opens a key. While a key is open, parentheses nest, a comma
 * starts the next argument, and any other token but a string marks the first argument as not a
 * plain string. The text of a "..." string is a STRING token whose text can name the key. In Gosu,
 * "${" inside a string opens a template of code that ends at its matching '}'. A '...' literal is
 * a single token, never a key name. In the IMPORTS (Java) and USES (Gosu) states the lexer reads
 * the package and import (or uses) statements at the top of a file, and notes an import of
 * gw.api.locale.DisplayKey or gw.api.locale.*; the first other token ends those states.
 */
public class _GosuJavaScanner extends DisplayKeyScanner {
    public static final int YYINITIAL = 0;
    public static final int DISPLAY_KEY = 1;
    public static final int STRING = 2;
    public static final int IMPORTS = 3;
    public static final int USES = 4;

    private static final String KEY_CALL = "DisplayKey.get";
    private static final String KEY_PACKAGE = "gw.api.locale.";

    boolean gosu;
    private final Lexer in;
    private int state = YYINITIAL;

    public _GosuJavaScanner(Reader reader) throws IOException {
        in = new Lexer(reader);
    }

    public void yyreset(Reader reader) throws IOException {
        in.reset(reader);
        state = YYINITIAL;
    }

    public Tokens yylex() {
        while (true) {
            in.begin();
            if (in.atEnd()) return Tokens.EOF;
            Tokens token = state == STRING ? string() : state == IMPORTS || state == USES ? imports() : code();
            if (token != null) return token;
        }
    }

    private Tokens code() {
        int c = in.peek();
        if (Character.isWhitespace(c)) {
            in.skip(1);
            return null;
        }
        if (in.lookingAt("//")) {
            in.skipLine();
            return Tokens.COMMENT;
        }
        if (in.lookingAt("/*")) {
            in.skip(2);
            in.skipPast("*/");
            return Tokens.COMMENT;
        }
        boolean inKey = state == DISPLAY_KEY;
        if (c == '"') {
            in.skip(1);
            yybegin(STRING);
            return Tokens.ANY;
        }
        int keyCall = keyCallLength();
        if (keyCall > 0) {
            in.skip(keyCall);
            if (inKey) notStringSym();
            pushKey();
            switchToDisplayKey();
            return Tokens.DISPLAY_KEY;
        }
        if (c == '\'') {
            in.skip(1);
            while (!in.atEnd() && in.peek() != '\'' && in.peek() != '\n') in.skip(in.peek() == '\\' ? 2 : 1);
            in.skip(1);
        } else if (Character.isJavaIdentifierPart(c)) {
            while (!in.atEnd() && Character.isJavaIdentifierPart(in.peek())) in.skip(1);
        } else {
            in.skip(1);
            if (c == '{') {
                openCurlyBrace();
            } else if (c == '}') {
                closeCurlyBrace();
                return Tokens.ANY;
            } else if (inKey && c == '(') {
                notStringSym();
                openBrace();
                return Tokens.ANY;
            } else if (inKey && c == ')') {
                closeBrace();
                popState();
                return Tokens.ANY;
            } else if (inKey && c == ',') {
                nextParam();
                return Tokens.ANY;
            }
        }
        if (inKey) notStringSym();
        return Tokens.ANY;
    }

    /**
     * The length of the key call at the read position, up to and with its '(', or 0.
     */
    private int keyCallLength() {
        int n = in.lookingAt(KEY_PACKAGE + KEY_CALL) ? KEY_PACKAGE.length() + KEY_CALL.length()
                : in.lookingAt(KEY_CALL) ? KEY_CALL.length() : 0;
        if (n == 0) return 0;
        while (in.peek(n) == ' ' || in.peek(n) == '\t' || in.peek(n) == '\r' || in.peek(n) == '\n') n++;
        return in.peek(n) == '(' ? n + 1 : 0;
    }

    private Tokens string() {
        if (in.peek() == '"') {
            in.skip(1);
            popState();
            return Tokens.ANY;
        }
        if (gosu && in.lookingAt("${")) {
            in.skip(2);
            tmplStart(STRING);
            popState();
            return Tokens.ANY;
        }
        while (!in.atEnd() && in.peek() != '"' && !(gosu && in.lookingAt("${"))) {
            in.skip(in.peek() == '\\' ? 2 : 1);
        }
        keyName(in.yytext());
        return Tokens.STRING;
    }

    private Tokens imports() {
        int c = in.peek();
        if (Character.isWhitespace(c) || in.lookingAt("//") || in.lookingAt("/*")) {
            return code();
        }
        String keyword = state == USES ? "uses" : "import";
        boolean packageStatement = isWord("package");
        if (!packageStatement && !isWord(keyword)) {
            switchToInit();
            return null;
        }
        while (!in.atEnd() && in.peek() != ';' && in.peek() != '\n' && in.peek() != '\r') in.skip(1);
        String name = in.yytext().substring(keyword.length()).trim();
        if (!packageStatement && (name.equals(KEY_PACKAGE + "DisplayKey") || name.equals(KEY_PACKAGE + "*"))) {
            importDeclared();
        }
        in.skip(in.peek() == ';' ? 1 : 0);
        return Tokens.ANY;
    }

    private boolean isWord(String word) {
        return in.lookingAt(word) && Character.isWhitespace(in.peek(word.length()));
    }

    void switchToImports() {
        yybegin(IMPORTS);
    }

    void switchToUses() {
        yybegin(USES);
    }

    @Override
    protected void switchToInit() {
        yybegin(YYINITIAL);
    }

    @Override
    protected void switchToDisplayKey() {
        yybegin(DISPLAY_KEY);
    }

    @Override
    public void yybegin(int state) {
        this.state = state;
    }

    @Override
    public int line() {
        return in.line();
    }

    @Override
    public int column() {
        return in.column();
    }

    @Override
    public int offset() {
        return in.offset();
    }

    @Override
    public int yylength() {
        return in.yylength();
    }

    @Override
    public char yycharat(int pos) {
        return in.buffer[in.start + pos];
    }

    @Override
    public String yytext() {
        return in.yytext();
    }
}
