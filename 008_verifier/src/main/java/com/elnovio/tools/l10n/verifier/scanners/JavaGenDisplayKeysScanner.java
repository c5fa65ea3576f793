/*
 * Finds display key references in generated source. Each DISPLAY_KEY token opens a usage and the
 * next STRING token names it. The usage then goes to the handler with the import flag set and is
 * discarded. A STRING with no open usage is ignored, and a second DISPLAY_KEY before any STRING
 * replaces the first usage.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import java.io.IOException;
import java.io.InputStream;

public class JavaGenDisplayKeysScanner {
    public static void check(InputStream in, DisplayKeyScanner.Handler h) throws IOException {
        _DisplayKeysGenScanner scanner = new _DisplayKeysGenScanner(in);
        DisplayKeyUsageImpl usage = null;
        Tokens token;
        while (!Tokens.EOF.equals(token = scanner.yylex())) {
            switch (token) {
                case DISPLAY_KEY:
                    usage = new DisplayKeyUsageImpl();
                    usage.entireLocation.line = scanner.line();
                    usage.entireLocation.column = scanner.column();
                    usage.entireLocation.start = scanner.offset();
                    // Points at the DISPLAY_KEY token's last character, as pushKey does for code.
                    usage.bracesOffset = usage.entireLocation.start + scanner.yylength() - 1;
                    break;
                case STRING:
                    if (usage != null) {
                        // The whole usage is taken to end where the name string starts.
                        usage.entireLocation.end = scanner.offset();
                        usage.name = scanner.yytext();
                        usage.nameLocation.line = scanner.line();
                        usage.nameLocation.column = scanner.column();
                        usage.nameLocation.start = scanner.offset();
                        usage.nameLocation.end = usage.nameLocation.start + scanner.yylength();
                        h.check(true, usage);
                        usage = null;
                    }
            }
        }
    }
}
