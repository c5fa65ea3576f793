/*
 * Copies one file into the flattened output, replacing any earlier copy, then makes sure the
 * result is writable and records it as copied in the context. The static copy helper is also used
 * by the merge actions for the first file at a path. Writability is tried through the POSIX
 * attribute view first and the DOS view second.
 */
package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Flattening action for simple copying of configuration files.
 */
public enum CopyAction implements FlatteningAction {
    INSTANCE;

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }
        copyAndClearReadOnlyFlag(path, from, fromModule, to, context);
    }

    /**
     * Logs an overwrite when the target already exists, and otherwise creates its parent
     * directories. It fails with IOException when neither attribute view can confirm the file is
     * writable, and the context is updated only after success.
     */
    public static void copyAndClearReadOnlyFlag(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (Files.exists(to)) {
            LOGGER.info("Overwriting file at " + to);
        } else {
            Files.createDirectories(to.getParent());
        }
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);

        if (!makeWritable(to)) {
            LOGGER.error("Copied configuration file to " + to + " but can't confirm that it is writable. Copied from " + from);
            throw new IOException("Could not make " + to + " writeable");
        }

        context.fileCopied(path, fromModule);
    }

    private static boolean makeWritable(Path to) throws IOException {
        // Short-circuits: the DOS view is consulted only when the POSIX attempt returns false.
        return makeWritableUsingPosixView(to) || makeWritableUsingDosFileView(to);
    }

    private static boolean makeWritableUsingDosFileView(Path to) throws IOException {
        try {
            DosFileAttributeView attributeView = Files.getFileAttributeView(to, DosFileAttributeView.class);
            if (attributeView == null) {
                return false;
            }
            if (attributeView.readAttributes().isReadOnly()) {
                attributeView.setReadOnly(false);
            }
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }

    /**
     * Returns false when the file system has no POSIX view or an I/O error occurs. Otherwise it
     * adds the owner and group write bits when either is missing and leaves the other bits as
     * read.
     */
    private static boolean makeWritableUsingPosixView(Path to) throws IOException {
        try {
            PosixFileAttributeView attributeView = Files.getFileAttributeView(to, PosixFileAttributeView.class);
            if (attributeView == null) {
                return false;
            }
            EnumSet<PosixFilePermission> writePermissions = EnumSet.of(PosixFilePermission.OWNER_WRITE, PosixFilePermission.GROUP_WRITE);
            Set<PosixFilePermission> permissions = attributeView.readAttributes().permissions();
            if (!permissions.containsAll(writePermissions)) {
                permissions.addAll(writePermissions);
                attributeView.setPermissions(permissions);
            }
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }
}
