/*
 * Appends a source file to the target, creating the target and its parent directories when they
 * are missing, and records the path as merged in the context.
 */
package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Flattening action for END-OF-LINE concatenation of configuration files.
 */
public enum ConcatFilesAction implements FlatteningAction {
    INSTANCE;

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }
        Files.createDirectories(to.getParent());
        try (OutputStream out = Files.newOutputStream(to, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            // A newline is written before each appended file so old and new content never end up
            // joined on one line; a newly created target therefore starts with an empty line.
            out.write('\n');
            Files.copy(from, out);
        }
        context.fileMerged(path, fromModule);
    }
}
