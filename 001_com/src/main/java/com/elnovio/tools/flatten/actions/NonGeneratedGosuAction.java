/*
 * Copies a Gosu file through CopyAction unless it is marked as generated, in which case nothing is
 * written or recorded.
 */
package com.elnovio.tools.flatten.actions;

import com.google.common.base.Charsets;
import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Flattening action for copying Gosu files that are not annotated as generated.
 */
public enum NonGeneratedGosuAction implements FlatteningAction {
    INSTANCE;

    @Override
    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context)
            throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }
        if (!isGenerated(from)) {
            CopyAction.INSTANCE.flatten(path, from, fromModule, to, context);
        }
    }

    private boolean isGenerated(Path file) throws IOException {
        return hasAnnotation(file, "Generated", "javax.annotation.processing", "javax.annotation");
    }

    private static boolean hasAnnotation(Path file, String annotationSimpleName, String annotationPackageName, String alternatePackageName) throws IOException {
        String importedAnnotation = "@" + annotationSimpleName;
        String fullyQualifiedAnnotation = "@" + annotationPackageName + "." + annotationSimpleName;
        String alternateFQAnnotation = "@" + alternatePackageName + "." + annotationSimpleName;
        try (final BufferedReader reader = Files.newBufferedReader(file, Charsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(importedAnnotation) || line.startsWith(fullyQualifiedAnnotation) || line.startsWith(alternateFQAnnotation)) {
                    return true;
                }
            }
            return false;
        }
    }

}
