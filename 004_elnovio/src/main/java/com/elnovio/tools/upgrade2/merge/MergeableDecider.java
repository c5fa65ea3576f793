package com.elnovio.tools.upgrade2.merge;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.tools.upgrade2.IAppConfig;

import gw.xml.parser2.BasicXMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.PathSeparator;
import net.sf.cotta.TFile;
import net.sf.cotta.TPath;

/**
 * Rejects paths matching any regex in the list. Subclasses can override init() to change the
 * defaults.
 */
public class MergeableDecider {
    /** The suffix that a preprocessed (special) file adds to the name of the file it stands for. */
    private static final String SPECIAL_SUFFIX = ".merged";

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

    /**
     * The folders, relative to a module, that one module provides whole (the single-directory
     * configuration keys).
     */
    public Set<TPath> getSingleDirs(IAppConfig appConfig) {
        Set<TPath> singleDirs = new HashSet<TPath>();
        for (ConfigResourceKey key : ConfigResourceKey.getAll()) {
            if (key instanceof SingleDirKey) {
                singleDirs.add(TPath.parse(key.getPath()));
            }
        }
        return singleDirs;
    }

    /** Whether the path is a preprocessed file that stands for another ("display.properties.merged"). */
    public boolean isPathSpecial(TPath path) {
        return path.lastElementName().endsWith(SPECIAL_SUFFIX);
    }

    /** The path of the file that a preprocessed file stands for. */
    public TPath specialToTargetPath(TPath path) {
        String name = path.lastElementName();
        return path.parent().join(name.substring(0, name.length() - SPECIAL_SUFFIX.length()));
    }

    /** Whether the two files hold the same bytes. */
    public boolean filesEqual(TFile f1, TFile f2) {
        try {
            return Arrays.equals(read(f1), read(f2));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether the two files hold the same content laid out otherwise: XML files the same elements
     * (attributes in any order, blank text aside), other files the same lines less trailing blanks
     * and line-break kinds.
     */
    public boolean filesEqualIgnoreFormatting(TFile f1, TFile f2) {
        if (filesEqual(f1, f2)) {
            return true;
        }
        try {
            if (isXmlFile(f1) && isXmlFile(f2)) {
                PLXMLNode node1 = parseIfValid(f1);
                PLXMLNode node2 = parseIfValid(f2);
                if (node1 != null && node2 != null) {
                    return node1._equals(node2);
                }
            }
            return normalizedLines(f1).equals(normalizedLines(f2));
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the file holds XML: its first character other than a blank is "<". */
    public boolean isXmlFile(TFile file) {
        try {
            String text = new String(read(file), StandardCharsets.UTF_8).trim();
            return text.startsWith("<");
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether the file is well-formed XML. */
    public boolean isXmlFileValid(TFile file) {
        return parseIfValid(file) != null;
    }

    private static byte[] read(TFile file) throws IOException {
        try (InputStream in = file.inputStream()) {
            return in.readAllBytes();
        }
    }

    /** The file's root element, or null when the file cannot be read or is not well-formed XML. */
    private static PLXMLNode parseIfValid(TFile file) {
        try (InputStream in = file.inputStream()) {
            return new PLXMLParser<PLXMLNode>(BasicXMLNodeFactory.INSTANCE).parseInputStream(in, file.name());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static List<String> normalizedLines(TFile file) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : new String(read(file), StandardCharsets.UTF_8).split("\\r?\\n|\\r")) {
            lines.add(line.replaceAll("\\s+$", ""));
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
    
}
