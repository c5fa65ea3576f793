/*
 * Merges key-value files into the flattened target: the first file at a path is copied as is, and
 * each later one is combined with what is already there and rewritten sorted by key. Each constant
 * pairs a PropertiesFormatter with the charset used both to read and to write. JAVA uses
 * ISO-8859-1, and the other two use UTF-8 with the display-keys format.
 */
package com.elnovio.tools.flatten.actions;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.tools.flatten.ConfigFlattenerContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Flattening action for merging Java-style key-value pairs configuration.
 */
public enum MergePropertiesAction implements FlatteningAction {
    JAVA(PropertiesFormatter.JAVA, Charsets.ISO_8859_1),
    TYPELISTS(PropertiesFormatter.DISPLAY_KEYS, Charsets.UTF_8),
    DISPLAYKEYS(PropertiesFormatter.DISPLAY_KEYS, Charsets.UTF_8);

    private final PropertiesFormatter _formatter;
    private final Charset _charset;

    private MergePropertiesAction(PropertiesFormatter formatter, Charset charset) {
        _formatter = formatter;
        _charset = charset;
    }

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }

        Properties props = new Properties();
        // The existing target is loaded first and the new file second, so on a shared key the new
        // file wins. With a=1 in the target and a=2 and b=3 in the source, the result holds a=2
        // and b=3.
        if (Files.exists(to)) {
            LOGGER.info("Merging properties at " + path);
            load(props, to);
            load(props, from);
            Files.createDirectories(to.getParent());
            save(to, props);
            context.fileMerged(path, fromModule);
        } else {
            CopyAction.copyAndClearReadOnlyFlag(path, from, fromModule, to, context);
        }
    }

    private void save(Path to, Properties props) throws IOException {

        // Keys are written in sorted order through the formatter, so the merged output keeps
        // neither the original line order nor comments, which Properties.load discards.
        List<String> keys = Lists.newArrayList(props.stringPropertyNames());
        Collections.sort(keys);

        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            _formatter.writeProperty(builder, key, props.getProperty(key));
        }
        try (Writer writer = Files.newBufferedWriter(to, _charset)) {
            writer.append(builder);
        }
    }

    private void load(Properties props, Path from) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(from, _charset)) {
            props.load(reader);
        }
    }
}
