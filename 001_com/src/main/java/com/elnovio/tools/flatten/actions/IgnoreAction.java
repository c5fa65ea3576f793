/*
 * Discards every file it is given: nothing is written to the target and nothing is recorded in the
 * context.
 */
package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Flattening action that ignores configuration files.
 *
 * @see com.elnovio.tools.flatten.ConfigFlattenerMain
 */
public enum IgnoreAction implements FlatteningAction {
    INSTANCE;

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {}
}
