package com.elnovio.tools.util;

import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans .java files for import statements and replaces the fully qualified
 * names of the imported classes in the rest of the file with their simple
 * class names.
 */

public class ClassNameCleaner {

    public static final String IMPORT_START = "import";
    public static final String PACKAGE_START = "package";

    /**
     * Main entry point.  Collects the readable and writable .java files below
     * the directory given as the first argument, and cleans the class names in
     * each of them.
     */
    public static void main(String[] args) {
        String srcDir = args[0];
        if (srcDir == null || srcDir.length() == 0 || srcDir.equals("")) {
            fail("Please supply the absolute path to a directory containing Java source files.");
        }

        File dir = new File(srcDir);
        if (!dir.isDirectory()) {
            fail("The path specified is not a directory.");
        }

        System.out.println("dir is " + dir.getAbsolutePath());

        ArrayList filesToProcess = new ArrayList(1000);
        ArrayList dirsToProcess = new ArrayList(100);

        // Directories are visited breadth-first: remove(0) takes the oldest queued directory, and
        // addFiles appends new subdirectories at the end.
        addFiles(dir, dirsToProcess, filesToProcess);
        while (dirsToProcess.size() > 0) {
            File newDir = (File) dirsToProcess.remove(0);
            addFiles(newDir, dirsToProcess, filesToProcess);
        }

        try {
            for (int i = 0; i < filesToProcess.size(); i++) {
                File file = (File) filesToProcess.get(i);
                // The first exception ends the run with exit status 1, and files already processed
                // stay rewritten.
                cleanClassNames(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.toString());
        }
    }

    /**
     * Queue the subdirectories of 'dir' and collect
     * the files in it to process
     */
    private static void addFiles(File dir, ArrayList dirsToProcess, ArrayList filesToProcess) {
        // The filter passes names ending in .java and every directory. Directories are queued here
        // rather than searched.
        File[] files = dir.listFiles(_javaFileFilter);
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Files that cannot be both read and written are skipped without a message.
            if (file.isDirectory()) {
                dirsToProcess.add(file);
            } else if (FileUtil.isFile(file) &&
                    file.canRead() &&
                    file.canWrite()) {
                filesToProcess.add(file);
            }
        }
    }

    /**
     * Rewrites f in place. A first pass reads only import and package lines to build the map from
     * qualified to simple names. A second pass rewrites every other line using that map. The whole
     * file is held in outputLines before it is overwritten, because the writer targets the same
     * file.
     */
    private static void cleanClassNames(File f) throws IOException, FileNotFoundException {
        TreeMap importedClasses = new TreeMap();
        BufferedReader reader = null;

        boolean changedQuote = false;

        if (!f.canRead()) {
            fail("File " + f.getName() + " not readable");
        }

        if (!f.canWrite()) {
            fail("File " + f.getName() + " not writable");
        }

        reader = new BufferedReader(FileUtil.getFileReader(f));

        ArrayList outputLines = new ArrayList(2048);
        String line = null;

        while ((line = reader.readLine()) != null) {

            String lowerLine = line.toLowerCase();

            // Matching is case-insensitive and only at column 0, so indented import lines are
            // neither collected nor kept unchanged.
            if (lowerLine.startsWith(IMPORT_START) || lowerLine.startsWith(PACKAGE_START)) {
                addImport(line, importedClasses);
            }
        }

        reader.close();

        // we need to order the classes by the number of characters in them so
        // we don't end up replacing a substring of a longer class name.  So
        // first get the set of keys (classnames) sorted by length

        ArrayList sortedKeys = new ArrayList(importedClasses.keySet());

        // Longest names first, so a shorter name is never replaced inside a longer one. Equal
        // lengths keep the alphabetical order from the TreeMap, because Collections.sort is
        // stable.
        Collections.sort(sortedKeys, new Comparator() {
            public int compare(Object o1, Object o2) {
                String s1 = (String) o1;
                String s2 = (String) o2;
                if (s1.length() < s2.length()) {
                    return 1;
                } else if (s1.length() > s2.length()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        reader = new BufferedReader(FileUtil.getFileReader(f));
        line = null;

        while ((line = reader.readLine()) != null) {

            // Grab the line and convert it to lowercase.

            String lowerLine = line.toLowerCase();

            // Import and package lines are copied unchanged, so their qualified names stay.
            if (lowerLine.startsWith(IMPORT_START) || lowerLine.startsWith(PACKAGE_START)) {
                String addString = new String(line);
                outputLines.add(addString);
            } else {
                Iterator it = sortedKeys.iterator();
                while (it.hasNext()) {

                    String searchFor = (String) it.next();
                    String replaceWith = (String) importedClasses.get(searchFor);

                    // A missing or empty simple name means matches are deleted rather than
                    // shortened.
                    if (replaceWith == null || replaceWith.length() == 0) {
                        replaceWith = new String("");
                    }

                    // The name must not follow a word character or dot and must end at a word
                    // boundary, so "a.List" is not replaced inside "a.ListIterator" or "b.a.List".
                    Pattern pattern = Pattern.compile("(?<![\\w.])" + Pattern.quote(searchFor) + "\\b");

                    // Every occurrence in the current line is replaced.
                    String newLine = pattern.matcher(line).replaceAll(Matcher.quoteReplacement(replaceWith));

                    // if we changed anything on this line
                    if (!newLine.equals(line)) {
                        // issue a warning if the changed line contains a quote
                        if (line.indexOf("\"") != -1) {
                            // This only raises a warning. The changed line is still written, even
                            // though the match may have been inside a string literal.
                            changedQuote = true;
                        }
                        // Later, shorter keys are matched against the already rewritten line.
                        line = newLine;
                    }

                }

                outputLines.add(line);
            }
        }

        reader.close();

        // The file is overwritten only after both passes have finished reading it.
        CheckedPrintWriter writer = new CheckedPrintWriter(
                FileUtil.getFileWriter(f.getAbsolutePath()));

        for (int i = 0; i < outputLines.size(); i++) {
            String s = (String) outputLines.get(i);
            writer.println(s);
        }

        writer.flush();
        writer.close();

        if (changedQuote) {
            System.out.println("WARNING: potentially changed a quoted classname in [" + f.getAbsolutePath() + "]");
        }
    }

    /**
     * Derive the class name and its package, and add it to the map. Package
     * statements and .* imports are not added.
     *
     * @param importLine The import or package line.
     * @param map        The map from fully qualified class names to simple class names.
     */
    private static void addImport(String importLine, TreeMap map) {
        // importLine should be a string that looks like "import xxxxxxxxxxxx.yyyyyy;"

        int firstSpace = importLine.indexOf(" ");
        // Expects a space after the keyword and a ';'; without either, substring throws
        // StringIndexOutOfBoundsException. Example: "import java.util.List;" gives thePackage
        // "java.util.List", lastDot 10 and the entry "java.util.List" -> "List".
        int semiColon = importLine.lastIndexOf(";");
        String thePackage = importLine.substring(firstSpace, semiColon);

        thePackage = thePackage.trim();

        // Package lines and wildcard imports add nothing to the map, so their names are never
        // shortened.
        boolean isPackage = (importLine.endsWith(".*;")) || importLine.startsWith(PACKAGE_START);
        int lastDot = thePackage.lastIndexOf(".") + 1;

        if (isPackage) {
            String packageName = thePackage;
            packageName += ".";
        } else {
            thePackage.substring(0, lastDot).trim();
            String className = thePackage.substring(lastDot).trim();

            // A repeated import puts the same key with the same value again.
            map.put(thePackage, className);
        }
    }

    /**
     * Print the message, and exit immediately with a failure status code.
     *
     * @param s The message to print.
     */
    private static void fail(String s) {
        System.err.println(s);
        System.exit(1);
    }

    private final boolean DEBUG = false;

    private static final FilenameFilter _javaFileFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // Directories pass whatever their name, so addFiles can queue them.
            return (name.endsWith(".java") || new File(dir, name).isDirectory());
        }
    };
}
