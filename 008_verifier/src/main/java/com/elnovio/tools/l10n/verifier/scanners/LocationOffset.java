package com.elnovio.tools.l10n.verifier.scanners;

/**
 * Where a code fragment starts in its file: DisplayKeyScanner adds it to the positions it finds in
 * the fragment, the column on the fragment's first line only.
 */
public class LocationOffset {
    public final int line;
    public final int column;
    public final int offset;

    public LocationOffset(int line, int column, int offset) {
        this.line = line;
        this.column = column;
        this.offset = offset;
    }
}
