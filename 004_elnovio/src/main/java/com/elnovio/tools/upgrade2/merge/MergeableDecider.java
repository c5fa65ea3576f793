package com.elnovio.tools.upgrade2.merge;

import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.PathSeparator;
import net.sf.cotta.TPath;

/**
 * Rejects paths matching any regex in the list. Subclasses can override init() to change the
 * defaults.
 */
class MergeableDecider {
    protected final List<String> _patternsToReject = new ArrayList<String>();
    
    public MergeableDecider() {
        init();
    }
    
    
    public void init() {
        // String.matches must match the whole path, and the leading "./" is optional. For example,
        // "config/rules/a.grs" and "config/locale/en/display.properties" are both rejected.
        _patternsToReject.add("(./)?config/locale/[^/]+/.*display\\.properties");
        _patternsToReject.add("(./)?config/rules/.*");
    }
    
    public final boolean isPathMergeable(TPath tpath) {
        // Unix separators make the patterns work the same on every platform.
        String path = tpath.toPathString(PathSeparator.Unix);
        for (String patternToReject : _patternsToReject) {
            if (path.matches(patternToReject)) {
                return false;
            }
        }
        return true;
    }
    
    public void addPatternToReject(String pattern) {
        _patternsToReject.add(pattern);
    }
    
}
