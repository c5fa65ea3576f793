/*
 * One display key usage found in code: its name when the first argument is a plain string, the
 * argument count seen, whether the first argument was something else, and the spans of the whole
 * call and of the name.
 */
package com.elnovio.tools.l10n.verifier.scanners;

import com.elnovio.tools.l10n.verifier.DisplayKeyUsage;

public class DisplayKeyUsageImpl implements DisplayKeyUsage {
    public String name;
    public int argsNumber = 0;
    public boolean fqn;
    public boolean complex = false;
    public Location entireLocation = new Location();
    public Location nameLocation = new Location();
    /**
     * Stays -1 until a scanner records the position of the key token's last character.
     */
    public int bracesOffset = -1;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getArgsNumber() {
        return argsNumber;
    }

    @Override
    public Location getEntireLocation() {
        return entireLocation;
    }

    @Override
    public Location getNameLocation() {
        return nameLocation;
    }

    @Override
    public boolean isComplex() {
        return complex;
    }

    @Override
    public String toString() {
        // An unnamed usage prints as "null(0)" followed by its location.
        return name + "(" + argsNumber + ")" + entireLocation;
    }
}
