/*
 * Merges servlet XML files into one target: the first file at a path is copied as is, and each
 * later file is combined with the existing target under a fresh servlets root in the servlet
 * namespace. Only the direct children of each file's root are carried over, de-duplicated by their
 * class, env and server attributes. The result is then written in a diff-friendly format and
 * recorded as merged.
 */
package com.elnovio.tools.flatten.actions;

import com.elnovio.tools.flatten.ConfigFlattenerContext;

import gw.xml.IXMLNodeFormat;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNode;
import gw.xml.XMLNodeWriter;
import gw.xml.XMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Flattening action for merging servlets.xml files.
 */
public class MergeServletsAction implements FlatteningAction {
    private static final String ROOT_NODE_NAME = "servlets";

    public void flatten(String path, Path from, String fromModule, Path to, ConfigFlattenerContext context) throws IOException {
        if (!Files.isRegularFile(from)) {
            throw new IllegalArgumentException(getClass().getName() + " can only flatten configuration files (file: " + from + ")");
        }
        XMLNode rootNode = new XMLNode(new QName("http://elnovio.com/servlet", ROOT_NODE_NAME));

        if (Files.exists(to)) {
            Set<String> servlets = new HashSet<>();
            LOGGER.info("Merging " + ROOT_NODE_NAME + ".xml at " + path);
            // The target is read before the source, so when both hold an entry with the same key
            // the target's entry is kept and the source's is dropped. Entries unique to either
            // file are all kept, with the target's entries first.
            loadAndRemoveDuplicates(rootNode, servlets, to);
            loadAndRemoveDuplicates(rootNode, servlets, from);
            Files.createDirectories(to.getParent());
            save(to, rootNode);
            context.fileMerged(path, fromModule);
        } else {
            CopyAction.copyAndClearReadOnlyFlag(path, from, fromModule, to, context);
        }
    }

    private void save(Path to, XMLNode rootNode) throws IOException {
        try (Writer writer = Files.newBufferedWriter(to)) { // utf8 with no BOM
            XMLNodeWriter xmlNodeWriter = new XMLNodeWriter(writer, IXMLNodeFormat.DIFF_FRIENDLY, false);
            rootNode.writeTo(xmlNodeWriter);
        }
    }

    private void loadAndRemoveDuplicates(XMLNode rootNode, Set<String> servlets, Path from) throws IOException {
        XMLParser<XMLNode> parser = new XMLParser<>(new SimpleXMLNodeFactory());
        try (BufferedReader reader = Files.newBufferedReader(from)) {
            XMLNode fileRootNode = parser.parseReader(reader, from.toString());
            for (XMLNode childNode : fileRootNode.getChildren()) {
                String servletClass = childNode.getAttributeValue("class");
                String env = childNode.getAttributeValue("env");
                String server = childNode.getAttributeValue("server");
                // Entries count as duplicates only when all three attributes match; class a.B with
                // env dev and server web gives the key a.B:dev:web.
                String uniqueKey = servletClass + ":" + env + ":" + server;
                if (!servlets.contains(uniqueKey)) {
                    servlets.add(uniqueKey);
                    rootNode.addChild(childNode);
                }
            }
        }
    }
}
