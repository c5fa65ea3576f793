/*
 * A text span: zero-based line, column, and start and end character offsets, all -1 until set.
 */
package com.elnovio.tools.l10n.verifier.scanners;

public class Location {
    public int line = -1;
    public int column = -1;
    public int start = -1;
    public int end = -1;

    @Override
    public String toString() {
        return "[line: " + (line + 1) + ", column: " + column + ", offset: " + start + "]";
    }
}
