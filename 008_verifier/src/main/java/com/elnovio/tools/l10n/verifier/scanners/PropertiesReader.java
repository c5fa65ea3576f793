/*
 * Reads properties files token by token, creating a DisplayKeyImpl for each key and attaching the
 * argument and reference tokens that follow it until the next key. Keys from every file this
 * instance reads accumulate in registry. keysPerFile spans only one read call and is used to find
 * names repeated within that file.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads display keys from properties files, collecting argument counts, references and duplicates
 */
public class PropertiesReader {
    /**
     * Maps each name to every key with that name, in read order across all files, so one list can
     * hold keys from several files.
     */
    public Map<String, List<DisplayKeyImpl>> registry = new HashMap<String, List<DisplayKeyImpl>>(5000);
    private Map<String, DisplayKeyImpl> keysPerFile = new HashMap<String, DisplayKeyImpl>();

    public Set<DisplayKeyImpl> read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return read(in, file);
        }
    }

    public Set<DisplayKeyImpl> read(InputStream in, File file) throws IOException {
        // Cleared at both start and end, so duplicates are found only within a single read.
        keysPerFile.clear();
        Set<DisplayKeyImpl> duplicates = new LinkedHashSet<DisplayKeyImpl>();
        _PropertiesScanner scanner = new _PropertiesScanner(in);
        DisplayKeyImpl key = null;
        Tokens token;
        while (!Tokens.EOF.equals(token = scanner.yylex())) {
            switch (token) {
                case DISPLAY_KEY:
                    //duplicates key in one file
                    key = new DisplayKeyImpl();
                    key.name = scanner.yytext();
                    key.file = file;
                    setLocation(scanner, key.location);
                    // put returns the earlier key with this name, and both keys go into the set. A
                    // name that appears three times therefore yields all three keys, each once.
                    DisplayKeyImpl oldOne = keysPerFile.put(key.name, key);
                    if (oldOne != null) {
                        duplicates.add(oldOne);
                        duplicates.add(key);
                    }
                    List<DisplayKeyImpl> keys = registry.get(key.name);
                    if (keys == null) {
                        keys = new ArrayList<DisplayKeyImpl>();
                        registry.put(key.name, keys);
                    }
                    keys.add(key);
                    break;
                case ARG:
                    if (key != null) {
                        // Holds one more than the highest index seen, not the number of ARG
                        // tokens: indexes 0 and 2 give 3. ARG tokens before the first key are
                        // ignored.
                        key.argsNumber = Math.max(key.argsNumber, getArgNumber(scanner.yytext()) + 1);
                    }
                    break;
                case REF:
                    if (key != null) {
                        String value = scanner.yytext();
                        // The first and last characters are stripped and the rest trimmed. Tokens
                        // of two characters or fewer have nothing between them and are skipped.
                        if (value.length() > 2) {
                            key.addRef(value.substring(1, value.length() - 1).trim());
                        }
                    }
                    break;
            }
        }
        keysPerFile.clear();
        return duplicates;
    }

    private int getArgNumber(String text) {
        // Parses the text between the first and last characters, trimmed, as a decimal int; a
        // non-numeric middle throws NumberFormatException.
        return Integer.valueOf(text.substring(1, text.length() - 1).trim());
    }

    private void setLocation(_PropertiesScanner scanner, Location location) {
        location.line = scanner.line();
        location.column = scanner.column();
        location.start = scanner.offset();
        location.end = location.start + scanner.yylength();
    }
}
