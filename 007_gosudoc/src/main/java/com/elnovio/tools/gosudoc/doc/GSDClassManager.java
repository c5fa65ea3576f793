/*
 * Reads a properties file into three rule sets: external javadoc sites with their package
 * patterns, exclusion patterns and entry-point patterns. Every pattern is anchored with ^ and $,
 * so it has to match a whole name. Exclusion wins over entry points: an excluded name, or one
 * covered by external javadoc, is never an entry point. The lists are filled once by the public
 * constructor and only read afterwards.
 */
package com.elnovio.tools.gosudoc.doc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.InputManager;
import net.sf.cotta.io.InputProcessor;

/**
 * Class that reads all of the configuration information to determine what types should be displayed by GosuDoc and how
 * such types should be represented.
 */
public class GSDClassManager {
    private List<GSDExternalJavadoc> _javadocs = new ArrayList<GSDExternalJavadoc>();
    private List<Pattern> _patternsForEntrypoints = new ArrayList<Pattern>();
    private List<Pattern> _patternsToExclude = new ArrayList<Pattern>();

    public GSDClassManager(TFile propFile) {
        try {
            readPropFile(propFile);
        } catch (TIoException e) {
            // The I/O failure is wrapped in an unchecked exception, so callers of this constructor
            // need not declare TIoException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves every list empty, so nothing is excluded, nothing counts as external and no name is
     * an entry point.
     */
    GSDClassManager() {
    }

    public GSDExternalJavadoc[] getExternalJavadocs() {
        return _javadocs.toArray(new GSDExternalJavadoc[_javadocs.size()]);
    }

    public boolean isDoccedByExternalJavadocs(String name) {
        for (GSDExternalJavadoc externalJavadoc : _javadocs) {
            List<Pattern> patterns = externalJavadoc.getPackagePatterns();
            for (Pattern pattern : patterns) {
                // Because the pattern is anchored, find succeeds only when the whole name matches.
                if (pattern.matcher(name).find()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean shouldExcludeType(String typeNameString) {
        for (Pattern pattern : _patternsToExclude) {
            if (pattern.matcher(typeNameString).find()) {
                return true;
            }
        }
        if (isDoccedByExternalJavadocs(typeNameString)) {
            return true;
        }
        
        return false;
    }
    
    public boolean shouldUseTypeAsEntrypoint(String typeNameString) {
        if (shouldExcludeType(typeNameString)) {
            return false;
        } else {
            for (Pattern pattern : _patternsForEntrypoints) {
                if (pattern.matcher(typeNameString).find()) {
                    return true;
                }
            }
            return false;
        }
    }

    private Pattern getPattern(String val) {
        // The value is used as a regular expression, so "com.foo.*" becomes "^com.foo.*$" and
        // matches "com.foo.Bar", but also "comXfooY" because the dots are unescaped.
        return Pattern.compile("^" + val + "$");
    }

    private void handleExternalJavadoc(String key, String val) {
        // The value has the form URL,p1;p2, giving one URL and the anchored patterns ^p1$ and
        // ^p2$. A value whose URL contains a comma has more than two parts and is rejected.
        String[] urlAndPrefixes = val.split(",");
        if (urlAndPrefixes.length != 2) {
            throw new IllegalArgumentException("Illegal line in properties file: " + key + "=" + val);
        }
        String url = urlAndPrefixes[0];
        String prefixes = urlAndPrefixes[1];
        String[] packagePrefixes = prefixes.split(";");
        GSDExternalJavadoc externalJavadoc = new GSDExternalJavadoc(url, packagePrefixes);
        _javadocs.add(externalJavadoc);
    }

    private void readPropFile(TFile propFile) throws TIoException {
        final Properties properties = new Properties();
        InputProcessor processor = new InputProcessor() {
            public void process(InputManager inputManager) throws IOException {
                properties.load(inputManager.bufferedReader());
            }
        };
        propFile.read(processor);
        Set<Map.Entry<Object, Object>> entryObjects = properties.entrySet();
        // Properties is hash-based, so entries arrive in no fixed file order. Only the key prefix
        // matters here, keys with any other prefix are ignored, and the casts hold because load
        // yields Strings.
        for (Map.Entry<Object, Object> entry : entryObjects) {
            String key = (String) entry.getKey();
            String val = (String) entry.getValue();
            if ( key.startsWith("external.")) {
                handleExternalJavadoc(key, val);
            } else if (key.startsWith("exclude.")) {
                _patternsToExclude.add(getPattern(val));
            } else if (key.startsWith("entrypoint.")) {
                _patternsForEntrypoints.add(getPattern(val));
            }
        }
    }

    /**
     * A non-static inner class, so its constructors can call the enclosing manager's getPattern.
     */
    class GSDExternalJavadoc {
        private List<Pattern> _packagePatterns = new ArrayList<Pattern>();
        private String _url;

        GSDExternalJavadoc(String url, String packagePattern) {
            _url = url;
            _packagePatterns.add(getPattern(packagePattern));
        }

        GSDExternalJavadoc(String url, String[] packagePatterns) {
            _url = url;
            for (String packagePattern : packagePatterns) {
                _packagePatterns.add(getPattern(packagePattern));
            }
        }

        public List<Pattern> getPackagePatterns(){
            // Returns the live list, so the caller sees later changes and can modify it.
            return _packagePatterns;
        }

        public String getUrl(){
            return _url;
        }
    }
}
