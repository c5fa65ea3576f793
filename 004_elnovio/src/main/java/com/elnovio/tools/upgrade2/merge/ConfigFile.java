/*
 * Names one configuration file by modules root, module name and module-relative path. It also tags
 * the file with one of four roles: new base, old base, new customer or old customer. The resolved
 * file is computed once in the constructor. Equality and hashing use only that file, so two
 * entries for the same file with different roles count as equal.
 */
package com.elnovio.tools.upgrade2.merge;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

public class ConfigFile {
    private final TDirectory _modulesDir;
    private final String _module;
    private final TPath _relPath;
    private final TFile _file;
    private final Type _type;


    public enum Type {
        NEW,
        OLD,
        NEWCUST,
        OLDCUST,
    }
    
    
    public ConfigFile(TDirectory modulesDir, String module, TPath relPath, Type type) {
        _modulesDir = modulesDir;
        _module = module;
        _relPath = relPath;
        _file = modulesDir.dir(module).file(relPath);
        _type = type;
    }
    
    
    public TDirectory getModulesDir() {
        return _modulesDir;
    }
    
    public String getModule() {
        return _module;
    }
    
    public TPath getRelativePath() {
        return _relPath;
    }
    
    public TFile getFile() {
        return _file;
    }
    
    public Type getType() {
        return _type;
    }
    
    
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o instanceof ConfigFile) {
            return _file.equals(((ConfigFile) o).getFile());
        }
        // Comparing against any non-null object of another type throws instead of returning false.
        throw new IllegalArgumentException("object must be a " + ConfigFile.class.getSimpleName() +
                                           " (was a " + o.getClass() + ")");
    }
    
    public int hashCode() {
        return _file.hashCode();
    }
    
}
