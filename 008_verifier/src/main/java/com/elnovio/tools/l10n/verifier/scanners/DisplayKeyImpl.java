/*
 * Holds one display key read from a properties file: its name, source file, position, the highest
 * argument count its value needs and the key references it contains. A reader fills the public
 * fields directly, and other code reads them through the getters.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import com.elnovio.tools.l10n.verifier.DisplayKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplayKeyImpl implements DisplayKey {
    public String name;
    public File file;
    public Location location = new Location();
    public int argsNumber;
    public List<String> refs = Collections.emptyList();

    public void addRef(String ref) {
        // The starting empty list cannot take additions, so the first call replaces it with an
        // ArrayList of capacity 4, and later calls reuse that list.
        if (!(this.refs instanceof ArrayList)) {
            this.refs = new ArrayList<String>(4);
        }
        this.refs.add(ref);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getArgsNumber() {
        return argsNumber;
    }

    @Override
    public List<String> getRefs() {
        // Callers get a read-only view, so only addRef can change the list.
        return Collections.unmodifiableList(refs);
    }
}
