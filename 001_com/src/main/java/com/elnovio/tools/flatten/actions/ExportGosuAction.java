/*
 * Copies a Gosu file through CopyAction only when it is exported, and otherwise writes and records
 * nothing. Enhancement files, those whose FileUtil.getExt value equals .gsx, are exported unless a
 * line starts with @ReadOnly; every other file needs a line starting with @Export.
 */
package com.elnovio.tools.flatten.actions;

import com.google.common.base.Charsets;
import com.elnovio.tools.flatten.ConfigFlattenerContext;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Flattening action for copying exported Gosu files: *.gsx files without a &#064;ReadOnly annotation,
 * other files with an &#064;Export annotation.
 */
public enum ExportGosuAction implements FlatteningAction {
    INSTANCE;

    private static final String GOSU_ENHANCEMENT_FILE_EXT = ".gsx";

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }
        if (isExported(from)) {
            CopyAction.INSTANCE.flatten(path, from, fromModule, to, context);
        }
    }

    private boolean isExported(Path file) throws IOException {
        String ext = FileUtil.getExt(file);

        if (GOSU_ENHANCEMENT_FILE_EXT.equals(ext)) {
            return !hasAnnotation(file, "@ReadOnly");
        } else {
            return hasAnnotation(file, "@Export");
        }
    }

    /**
     * Reads the file as UTF-8, trims each line, and stops at the first line that begins with the
     * annotation text, so an annotation placed after other text on a line is not found.
     */
    private static boolean hasAnnotation(Path file, String annotation) throws IOException {
        try (final BufferedReader reader = Files.newBufferedReader(file, Charsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith(annotation)) {
                    return true;
                }
            }
            return false;
        }
    }
}
