package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import gw.pl.logging.LoggerCategory;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for a configuration flattening action.
 *
 * @see com.elnovio.tools.flatten.ConfigFlattener
 */
public interface FlatteningAction {
    /**
     * Shared by every action. All actions except IgnoreAction reject a from path that is not a
     * regular file with IllegalArgumentException.
     */
    static final Logger LOGGER = LoggerFactory.getLogger(LoggerCategory.CONFIG + ".Flattener");

    /**
     * @param path the relative path of the file to flatten
     * @param from the path of the source file in its module
     * @param fromModule the module name for the "from" file
     * @param to the flattened path of the destination file. It may not exist yet, or it may contain a prior version of the file to be flattened.
     * @param context structure where copied and merged files are recorded
     */
    void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException;
}
