/*
 * Base for a generated lexer that finds display key usages in source text and reports each one to
 * a Handler when its argument list closes. Lexer actions call pushKey when a key expression
 * starts, openBrace and closeBrace as brackets open and close, nextParam as each further argument
 * begins, and keyName for a string token. A deque pairs each closing bracket with either a key or
 * a null placeholder. Template expressions push a lexer state on a second stack, so the matching
 * closing curly brace can restore that state. An optional LocationOffset shifts every reported
 * position when the text is a fragment of a larger file.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import gnu.trove.stack.TIntStack;
import gnu.trove.stack.array.TIntArrayStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Deque;
import java.util.LinkedList;

public abstract class DisplayKeyScanner {
    public static interface Handler {
        void check(boolean imported, DisplayKeyUsageImpl value);
    }

    /**
     * Parse Gosu or Java code
     */
    public static void check(_GosuJavaScanner scanner, boolean checkImports, boolean gosu, Handler h) throws IOException {
        // Handler and mode are set before any token is read, because lexer actions read them
        // during yylex. With checkImports the lexer starts in its import or uses state instead of
        // its initial one.
        scanner.handler = h;
        scanner.gosu = gosu;
        if (checkImports) {
            if (gosu) scanner.switchToUses();
            else scanner.switchToImports();
        }
        // consume all tokens until EOF
        while (!Tokens.EOF.equals(scanner.yylex())) ;
    }

    public static void check(InputStream in, boolean checkImports, boolean gosu, Handler h) throws IOException {
        // The stream is always decoded as UTF-8, whatever the platform default charset is.
        check(new _GosuJavaScanner(new InputStreamReader(in, Charset.forName("UTF-8"))), checkImports, gosu, h);
    }

    protected Handler handler;
    private boolean importDeclared;
    private LocationOffset locationOffset;
    /**
     * Each entry is either the key whose argument list is open or null for a nested bracket or
     * template, so peek yields a key only when the innermost open bracket belongs to that key.
     */
    private final Deque<DisplayKeyUsageImpl> stack = new LinkedList<>();
    /**
     * Holds only keys whose argument lists are still open, so popState can tell whether the lexer
     * is inside any key at all.
     */
    private final Deque<DisplayKeyUsageImpl> keyStack = new LinkedList<>();
    /**
     * Lexer states to resume after template expressions; -1 marks an ordinary curly brace nested
     * inside a template.
     */
    private final TIntStack tmplStack = new TIntArrayStack();

    protected DisplayKeyScanner(){}

    public abstract int line();

    public abstract int column();

    public abstract int offset();

    public abstract int yylength();

    public abstract void yybegin(int state);

    public abstract char yycharat(int pos);

    public abstract String yytext();

    protected abstract void switchToInit();

    protected abstract void switchToDisplayKey();

    protected void keyName(String name) {
        final DisplayKeyUsageImpl key = stack.peek();
        // Only a string in the first argument counts: argsNumber 0 means no second argument has
        // begun, and a name once set is never overwritten.
        if (key != null && key.argsNumber == 0 && key.name == null) {
            key.name = name;
            key.nameLocation.line = line();
            key.nameLocation.column = column();
            key.nameLocation.start = offset();
            // end is exclusive, so a 12-character token at offset 40 gives end 52.
            key.nameLocation.end = key.nameLocation.start + yylength();

            offsetLocation(key.nameLocation);
        }

    }

    private void offsetLocation(Location l) {
        if (locationOffset != null) {
            l.column += l.line == 0 ? locationOffset.column: 0;
            l.line += locationOffset.line;
            l.start += locationOffset.offset;
            l.end += locationOffset.offset;
        }
    }

    protected void pushKey() {
        DisplayKeyUsageImpl key = new DisplayKeyUsageImpl();
        key.entireLocation.line = line();
        key.entireLocation.column = column();
        key.entireLocation.start = offset();
        // Points at the key token's last character: a token at offset 100 with length 11 gives
        // 110.
        key.bracesOffset = key.entireLocation.start + yylength() - 1;
        if (locationOffset != null) {
            // Only bracesOffset is shifted here, because entireLocation is shifted in closeBrace
            // once its end is known.
            key.bracesOffset += locationOffset.offset;
        }
        key.fqn = yycharat(0) == 'g';
        stack.push(key);
        keyStack.push(key);
    }

    protected void openBrace() {
        // The placeholder lets the matching closeBrace pop without reporting anything.
        stack.push(null);
    }

    protected void closeBrace() {
        // A key is reported with the import flag as it stands at this point, and is then dropped
        // from keyStack as well.
        DisplayKeyUsageImpl key = stack.poll();
        if (key != null) {
            key.entireLocation.end = offset();
            offsetLocation(key.entireLocation);
            if (handler != null) {
                handler.check(importDeclared, key);
            }
            keyStack.poll();
        }
    }

    protected void tmplStart(int state) {
        // A template in a key's first argument marks the key complex. The pushed null keeps
        // strings inside the template from being taken as the key name.
        notStringSym();
        stack.push(null);
        tmplStack.push(state);
    }

    protected void openCurlyBrace() {
        if (tmplStack.size() != 0) {
            // Curly braces are tracked only inside a template, so that the brace that ends the
            // template can be told apart from nested ones.
            tmplStack.push(-1);
        }
    }

    protected void closeCurlyBrace() {
        if (tmplStack.size() > 0) {
            int state = tmplStack.pop();
            if (state == -1) return;
            yybegin(state);
            // Removes the null pushed by tmplStart, which makes the enclosing key the top entry
            // again.
            stack.poll();
        }
    }

    protected void popState() {
        if (!keyStack.isEmpty()) {
            switchToDisplayKey();
        } else {
            switchToInit();
        }
    }

    private boolean hasKey(Deque<DisplayKeyUsageImpl> stack) {
        for (DisplayKeyUsageImpl key : stack) {
            if (key != null) return true;
        }
        return false;
    }

    protected void nextParam() {
        final DisplayKeyUsageImpl key = stack.peek();
        if (key != null) key.argsNumber++;
    }

    protected void notStringSym() {
        final DisplayKeyUsageImpl key = stack.peek();
        // Any token other than a plain string in the first argument marks the key complex, meaning
        // its name is not a literal.
        if (key != null && key.argsNumber == 0) {
            key.complex = true;
        }
    }

    protected void importDeclared() {
        this.importDeclared = true;
    }

    public void setLocationOffset(LocationOffset locationOffset) {
        this.locationOffset = locationOffset;
    }

}
